/*
 * Converts between Date, Calendar fields, formatted strings and epoch-millisecond values, and
 * renders relative display labels. Each call to parse or format builds its own SimpleDateFormat,
 * so no formatter instance is shared between calls. The parse and format helpers catch their
 * failures and return null, an empty string or zeros instead. getMonthStart and getMonthEnd parse
 * with the default date pattern. formatRelativeTime passes its string input through
 * normalizeTimestamp before comparing it with the current time.
 */
package com.jaltevel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_DATE_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_SHORT_YEAR_DATE_TIME = "yy-MM-dd HH:mm:ss";
    public static final String FORMAT_SHORT_YEAR_MINUTE = "yy-MM-dd HH:mm";
    public static final String FORMAT_TIME = "HH:mm:ss";
    public static final String FORMAT_TIME_MINUTE = "HH:mm";
    /**
     * Threshold in days used by isOverLimit.
     */
    private static long dayLimit = 7;

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // add() carries over into months and years.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static int getMonthDays(int year, int month) {
        // month is 1-based: month 2 reads index 1, which holds 28, or 29 in a leap year. A value
        // outside 1..12 throws ArrayIndexOutOfBoundsException.
        return getMonthDayCounts(year)[month - 1];
    }

    public static int[] getMonthDayCounts(int year) {
        // A new array is built on each call, so callers may modify the returned array freely.
        int[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        // Gregorian rule: a year is leap when divisible by 4 but not by 100, or when divisible by
        // 400. A year divisible by 100 but not by 400 keeps 28 days.
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            monthDays[1]++;
        }
        return monthDays;
    }

    public static long[] timeDiff(String start, String end) {
        // Uses the date-only pattern, so both strings must parse as yyyy-MM-dd.
        return timeDiff(start, end, FORMAT_DATE);
    }

    public static long[] timeDiff(String start, String end, String format) {
        SimpleDateFormat d = new SimpleDateFormat(format);
        long[] result = new long[4];
        try {
            // The result is end minus start. A negative difference makes every part negative,
            // because Java's % keeps the sign. Example: 90061000 ms gives {1, 1, 1, 1}. A parse
            // failure returns all zeros.
            long diff = d.parse(end).getTime() - d.parse(start).getTime();
            long day = diff / 86400000;
            long hour = (diff % 86400000) / 3600000;
            long minute = ((diff % 86400000) % 3600000) / 60000;
            long second = (((diff % 86400000) % 3600000) % 60000) / 1000;
            result[0] = day;
            result[1] = hour;
            result[2] = minute;
            result[3] = second;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Date parseDate(String date, String format) {
        Date value = null;
        try {
            // Any failure, including a null string or an invalid pattern, yields null instead of
            // an exception.
            value = new SimpleDateFormat(format).parse(date);
        } catch (Exception e) {
        }
        return value;
    }

    public static Date parseDate(String date) {
        return parseDate(date, FORMAT_DATE);
    }

    public static String formatDate(Date date, String format) {
        String result = "";
        if (date != null) {
            try {
                // An invalid pattern is caught here and leaves the empty string.
                result = new SimpleDateFormat(format).format(date);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static String formatDate(Date date) {
        return formatDate(date, FORMAT_DATE);
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // MONTH counts months from 0, hence +1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }

    public static int getSecond(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.SECOND);
    }

    /**
     * Gives the date's own millisecond value; a null date makes Calendar.setTime throw.
     */
    public static long getTimeMillis(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    public static String formatDateOnly(Date date) {
        return formatDate(date, FORMAT_DATE);
    }

    public static String formatTime(Date date) {
        return formatDate(date, FORMAT_TIME);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, FORMAT_DATE_TIME);
    }

    public static Date addDaysByMillis(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        // Adds a fixed 24 hours per day to the millisecond value, so unlike addDays the wall-clock
        // time can shift by an hour across a daylight-saving change. The 24L factor makes the
        // product a long, so large day counts do not overflow int.
        calendar.setTimeInMillis(getTimeMillis(date) + days * 24L * 3600L * 1000L);
        return calendar.getTime();
    }

    public static long daysBetween(Date date1, Date date2) {
        // Difference date1 minus date2 in whole days, truncated toward zero: 36 hours gives 1, and
        // minus 36 hours gives -1.
        return (getTimeMillis(date1) - getTimeMillis(date2)) / 86400000;
    }

    public static String getMonthStart(String date) {
        Date parsed = parseDate(date);
        // Adding zero days leaves the date as parsed. Formatting to yyyy-MM and appending -01 maps
        // any day of a month to its first. An input that does not parse yields a null Date, which
        // makes Calendar.setTime throw.
        return formatDate(addDaysByMillis(parsed, 0), "yyyy-MM") + "-01";
    }

    public static String getMonthEnd(String date) {
        Date d = parseDate(getMonthStart(date));
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Adding a month to the 1st and then subtracting one day of year gives
        // the last day of the month. This covers 28/29/30/31-day months and December.
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DAY_OF_YEAR, -1);
        return formatYmd(c.getTime());
    }

    public static String formatYmd(Date date) {
        // Same pattern as formatDate's default, but formatted with the default locale passed
        // explicitly.
        return formatDateLocale(date, "yyyy-MM-dd");
    }

    public static String formatDateLocale(Date date, String format) {
        String result = "";
        if (date != null) {
            try {
                result = new SimpleDateFormat(format, Locale.getDefault()).format(date);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static String formatTimestamp(long timestamp, String format) {
        // timestamp is in seconds; 0 stands for the current time, and the value is multiplied by
        // 1000 to get milliseconds.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis() / 1000;
        }
        Date date = new Date(timestamp * 1000);
        return formatDateLocale(date, format);
    }

    public static final int getWeekDay() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK counts Sunday as 1, so this returns 0 for Sunday through 6 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static String currentTimeString() {
        String result = "";
        try {
            result = "" + System.currentTimeMillis();
        } catch (Exception e) {
        }
        return result;
    }

    public static long getCurrentMillis() {
        long value = 0;
        try {
            value = System.currentTimeMillis();
        } catch (Exception e) {
        }
        return value;
    }

    public static boolean isOverLimit(long begin, long end) {
        long diff = diffMillis(end, begin);
        // The test is strictly greater, so a gap of exactly dayLimit days (7 x 86400000 ms) is not
        // over the limit.
        if (diff > 86400000L * dayLimit) {
            return true;
        }
        return false;
    }

    public static long diffMillis(long lhs, long rhs) {
        return lhs - rhs;
    }

    public static String normalizeTimestamp(String stamp) {
        if (stamp == null || "".equals(stamp)) {
            return "";
        }
        // Padding with 14 zeros guarantees at least 15 characters, so substring(0, 13) never runs
        // short. A 10-digit seconds value gains 000 and becomes milliseconds. A 13-digit value is
        // unchanged, and longer input is cut to 13 digits.
        String s = stamp + "00000000000000";
        StringBuffer sb = new StringBuffer(s);
        return sb.substring(0, 13);
    }

    public static String formatRelativeTime(String stamp, String format) {
        if (stamp != null && !"".equals(stamp)) {
            try {
                String time = normalizeTimestamp(stamp);
                // A non-numeric stamp throws NumberFormatException here; the catch below turns it
                // into an empty string.
                long millis = Long.parseLong(time);
                // A stamp in the future gives a negative difference, so it also lands in this
                // first branch.
                if (System.currentTimeMillis() - millis < 60000) {
                    return "刚刚";
                }
                if (System.currentTimeMillis() - millis < 1800000) {
                    // Whole minutes, truncated: 330000 ms ago gives 330 / 60 = 5.
                    return ((System.currentTimeMillis() - millis) / 1000) / 60 + "分钟前";
                }
                SimpleDateFormat formatter = null;
                Calendar today = Calendar.getInstance();
                Calendar current = Calendar.getInstance();
                current.setTimeInMillis(millis);
                Calendar yesterday = Calendar.getInstance();
                // Calendar.add rolls back across month and year boundaries. Comparing year, month
                // and day with this calendar therefore finds yesterday even on the first day of a
                // month or year.
                yesterday.add(Calendar.DAY_OF_MONTH, -1);
                if (current.get(Calendar.YEAR) == today.get(Calendar.YEAR) && current.get(Calendar.MONTH) == today.get(Calendar.MONTH) && current.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                    formatter = new SimpleDateFormat("今天 HH:mm");
                    return formatter.format(current.getTime());
                } else if (current.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && current.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH) && current.get(Calendar.DAY_OF_MONTH) == yesterday.get(Calendar.DAY_OF_MONTH)) {
                    formatter = new SimpleDateFormat("昨天 HH:mm");
                    return formatter.format(current.getTime());
                } else if (current.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                    // The caller's format applies only to the same-year and older branches; today
                    // and yesterday always use their fixed patterns.
                    if (format == null || format.equalsIgnoreCase("")) {
                        formatter = new SimpleDateFormat("M月d日 HH:mm:ss");
                    } else {
                        formatter = new SimpleDateFormat(format);
                    }
                    return formatter.format(current.getTime());
                } else {
                    if (format == null || format.equalsIgnoreCase("")) {
                        formatter = new SimpleDateFormat("yyyy年M月d日 HH:mm:ss");
                    } else {
                        formatter = new SimpleDateFormat(format);
                    }
                    return formatter.format(current.getTime());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }
}
