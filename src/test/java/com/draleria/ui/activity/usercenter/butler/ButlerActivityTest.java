/*
 * Exercises ButlerActivity under Robolectric, using the login and idle helpers inherited from
 * UserCentreServer. One test pages to the second butler and selects it, then reads the member's
 * profile straight from the server to confirm the choice was stored. The other test recreates the
 * activity and checks that the pager still reports three pages and that its first page is
 * attached.
 */
package com.draleria.ui.activity.usercenter.butler;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.UserCenter;
import com.draleria.model.User;
import com.draleria.ui.adapter.FragmentListPagerAdapter;
import com.draleria.ui.activity.usercenter.UserCentreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ButlerActivityTest extends UserCentreServer {

    @Test
    public void memberChoosesTheSecondButlerAndIsBoundToIt() {
        // 会员小刚: a member without a butler
        login("13800000003", "e9a5b934db6905019371cfe0d9a9ede8");
        ButlerActivity screen = Robolectric.buildActivity(ButlerActivity.class).setup().get();
        // Idling after setup lets the butler list arrive before the adapter's page count is read.
        idle();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // two butlers and the blank trailing page
        assertEquals(3, pager.getAdapter().getCount());

        // btn_next moves the pager from page 0 to page 1, so the following btn_select acts on the
        // second butler.
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        screen.findViewById(R.id.btn_select).performClick();
        idle();
        // Selecting finishes the screen with RESULT_OK. This is the result the login screen waits
        // for in LoginFlowTest.memberWithoutButlerPicksOneFirst.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The profile comes from a blocking ucProfile call, so the assertion checks what the
        // server saved rather than what the screen displayed.
        User profile = UserCenter.ucProfile(new Request()).toBlocking().first().getData();
        assertEquals("李管家", profile.getButler_name());
    }

    @Test
    public void recreatedScreenShowsItsNewPagesInPlaceOfTheRestoredOnes() {
        login("13800000003", "e9a5b934db6905019371cfe0d9a9ede8");
        ActivityController<ButlerActivity> controller = Robolectric.buildActivity(ButlerActivity.class).setup();
        idle();
        // recreate destroys the activity and rebuilds it from saved state. Asserting isAdded on
        // the adapter's item 0 checks that the fragment the adapter hands out is one attached to
        // the rebuilt activity.
        controller.recreate();
        idle();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
        FragmentListPagerAdapter adapter = (FragmentListPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(0).isAdded());
    }
}
