/* Stand-in for the platform's punctuation of the current language (Chinese). */
package kd.wtc.wtbs.common.util;

public final class WTCSymbolMultiLanguageUtil {
    private WTCSymbolMultiLanguageUtil() {
    }

    public static String getColonSymbol() {
        return "：";
    }
}
