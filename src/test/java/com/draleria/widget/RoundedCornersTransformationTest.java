/*
 * Builds two RoundedCornersTransformation objects with radii 4 and 8 and requires their getId
 * values to differ, since Glide's cache key uses that id to tell transformed images apart.
 */
package com.draleria.widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class RoundedCornersTransformationTest {

    /** Two radii in use at once keep apart in Glide's cache. */
    @Test
    public void eachTransformationKeepsItsOwnRadius() {
        RoundedCornersTransformation small = new RoundedCornersTransformation(RuntimeEnvironment.getApplication(), 4);
        RoundedCornersTransformation large = new RoundedCornersTransformation(RuntimeEnvironment.getApplication(), 8);
        assertNotEquals(small.getId(), large.getId());
    }
}
