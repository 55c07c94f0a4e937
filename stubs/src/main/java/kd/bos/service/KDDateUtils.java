/* Stand-in for the ERP platform's date helper: the system time zone is the JVM's. */
package kd.bos.service;

import java.util.TimeZone;

public final class KDDateUtils {
    private KDDateUtils() {
    }

    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
