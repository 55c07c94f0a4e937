/* Stand-in for the platform's date helper. */
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public final class WTCDateUtils {
    private WTCDateUtils() {
    }

    /** The date moved by an amount of a Calendar field (2 = months). */
    public static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /** Seconds since midnight of the date's day. */
    public static int getSecondsOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }

    /** Midnight of the date's day. */
    public static Date getZeroDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static LocalDate toLocalDate(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The last moment (23:59:59) of the date's day. */
    public static Date getDayLastDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getZeroDate(date));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTime();
    }

    /** The same time one day later. */
    public static Date getNextDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /** Whether two closed ranges [start1, end1] and [start2, end2] share a moment. */
    public static boolean hasIntersectionLCRC(Date start1, Date end1, Date start2, Date end2) {
        return !start1.after(end2) && !start2.after(end1);
    }

    /** The date this many months from the given one (the day kept, or the month's last day). */
    public static Date getCustomMouth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /** The month of today, 1 to 12. */
    public static Integer getNowMonth() {
        return java.time.LocalDate.now().getMonthValue();
    }

    public static Date parseDate(String text, String pattern) throws java.text.ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Midnight of the day, in the default time zone. */
    public static Date toDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /** Whole days from the first date's day to the second's. */
    public static int daysBetween(Date from, Date to) {
        return (int) java.time.temporal.ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
    }

    public static int getDay(Date date) {
        return toLocalDate(date).getDayOfMonth();
    }

    public static Date getLastDayOfMonth(int year, int month) {
        java.time.LocalDate last = java.time.YearMonth.of(year, month).atEndOfMonth();
        return Date.from(last.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
    }

    /** The earlier date; a null side gives the other. */
    public static Date getMinDate(Date first, Date second) {
        return first == null ? second : second == null || !second.before(first) ? first : second;
    }

    /** The later date; a null side gives the other. */
    public static Date getMaxDate(Date first, Date second) {
        return first == null ? second : second == null || !second.after(first) ? first : second;
    }

    public static Integer getNowYear() {
        return java.time.LocalDate.now().getYear();
    }

    public static Date getMaxEndDate() {
        return str2Date("2999-12-31", "yyyy-MM-dd");
    }

    public static Date str2Date(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    public static Date getBeforeDate(Date date) {
        return addDays(date, -1);
    }

    public static Date getYesterday(Date date) {
        return addDays(date, -1);
    }

    /** Whether the day lies in [start, end]. */
    public static boolean betweenDay(Date day, Date start, Date end) {
        return day != null && !day.before(getZeroDate(start)) && !getZeroDate(day).after(end);
    }
}
