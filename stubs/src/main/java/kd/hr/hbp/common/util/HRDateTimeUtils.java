/* Stand-in for the HR platform's date helper. */
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** Whether the first date's day is before the second date's day. */
    public static boolean dayBefore(Date first, Date second) {
        return WTCDateUtils.getZeroDate(first).before(WTCDateUtils.getZeroDate(second));
    }

    /** Whether the first date's day is after the second date's day. */
    public static boolean dayAfter(Date first, Date second) {
        return WTCDateUtils.getZeroDate(first).after(WTCDateUtils.getZeroDate(second));
    }

    public static Date addDay(Date date, long days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, (int) days);
        return calendar.getTime();
    }
}
