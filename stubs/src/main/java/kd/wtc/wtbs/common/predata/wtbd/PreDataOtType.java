/* Stand-in for the platform's preset overtime types: workday, rest-day and holiday overtime. */
package kd.wtc.wtbs.common.predata.wtbd;

import java.util.List;

public final class PreDataOtType {
    public static final Long PD_1010_S = 21010L;
    public static final Long PD_1020_S = 21020L;
    public static final Long PD_1030_S = 21030L;
    public static final List<Long> PRESET_ARR = List.of(PD_1010_S, PD_1020_S, PD_1030_S);

    private PreDataOtType() {
    }
}
