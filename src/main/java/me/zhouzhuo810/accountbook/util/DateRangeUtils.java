/*
 * Builds range bounds from local-time Calendars. dayStart clears every field and sets a date at
 * midnight, and each start is derived from it. Each end is the start of the next range minus one
 * millisecond. The week helpers share getWeekStart, and the day and default helpers feed the
 * current date into the same builders.
 */
package me.zhouzhuo810.accountbook.util;

import java.util.Calendar;

import me.zhouzhuo810.magpiex.utils.DateUtil;

/**
 * Time ranges in epoch ms for the record queries. Months are 1-12, weeks run Monday to Sunday,
 * and every end is the last millisecond of its range, since the queries use BETWEEN.
 */
public class DateRangeUtils {

    private static Calendar dayStart(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time of day, so the result is local midnight; without it, the
        // present hours would remain.
        cal.clear();
        // Calendar months are 0-based, hence month - 1; a day out of range rolls over, so day 32
        // of month 1 becomes the 1st of month 2.
        cal.set(year, month - 1, day);
        return cal;
    }

    public static long getMonthStartTime(int year, int month) {
        return dayStart(year, month, 1).getTimeInMillis();
    }

    public static long getMonthEndTime(int year, int month) {
        Calendar cal = dayStart(year, month, 1);
        cal.add(Calendar.MONTH, 1);
        // For month 2 of a leap year, the 1st of month 3 minus 1 ms is the last millisecond of the
        // 29th.
        return cal.getTimeInMillis() - 1;
    }

    public static long getStartOfYear(int year) {
        return getMonthStartTime(year, 1);
    }

    public static long getEndOfYear(int year) {
        return getMonthEndTime(year, 12);
    }

    public static long getWeekStart(int year, int month, int day) {
        Calendar cal = dayStart(year, month, day);
        // Monday is day 0 of the week
        int offset = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the offset maps Monday 2 to 0 and
        // Sunday 1 to 6, and stepping back that many days lands on Monday.
        cal.add(Calendar.DAY_OF_MONTH, -offset);
        return cal.getTimeInMillis();
    }

    public static long getWeekEnd(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getWeekStart(year, month, day));
        // Adding days instead of 7×24 hours keeps the end on a midnight boundary across
        // daylight-saving shifts.
        cal.add(Calendar.DAY_OF_MONTH, 7);
        return cal.getTimeInMillis() - 1;
    }

    /**
     * The start of the week before the one holding the given day.
     */
    public static long getPreviousWeekTime(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getWeekStart(year, month, day));
        cal.add(Calendar.DAY_OF_MONTH, -7);
        return cal.getTimeInMillis();
    }

    public static long getDayStart() {
        Calendar now = Calendar.getInstance();
        return dayStart(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
    }

    public static long getDayEnd() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getDayStart());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis() - 1;
    }

    /**
     * The first custom range: this month.
     */
    public static long getDefaultStartTime() {
        Calendar now = Calendar.getInstance();
        return getMonthStartTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    public static long getDefaultEndTime() {
        Calendar now = Calendar.getInstance();
        return getMonthEndTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    public static String formatDate(long time) {
        return DateUtil.formatDate(time, "yyyy-MM-dd");
    }
}
