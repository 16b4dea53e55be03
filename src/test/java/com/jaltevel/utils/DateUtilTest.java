/*
 * Checks DateUtil.isOverLimit in epoch milliseconds: a one-hour span is within the limit and an
 * eight-day span (691,200,000 ms) is over it.
 */
package com.jaltevel.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DateUtilTest {

    /** Seven days in milliseconds, from begin to end. */
    @Test
    public void overLimitMeansMoreThanSevenDays() {
        long begin = 1700000000000L;
        assertFalse(DateUtil.isOverLimit(begin, begin + 3600000L));
        assertTrue(DateUtil.isOverLimit(begin, begin + 8 * 86400000L));
    }
}
