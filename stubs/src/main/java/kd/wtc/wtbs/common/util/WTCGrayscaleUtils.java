/* Stand-in for the platform's grayscale switches: the formula switch is a system property (wtc.formula.open), open by default. */
package kd.wtc.wtbs.common.util;

public final class WTCGrayscaleUtils {
    private WTCGrayscaleUtils() {
    }

    public static boolean isFormulaOpen() {
        return Boolean.parseBoolean(System.getProperty("wtc.formula.open", "true"));
    }
}
