/* Stand-in for the platform's preset rule-engine scenes: the ids the code names. */
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreBrmScene {
    /** The overtime scene of the third overtime-rule version. */
    public static final Long PD_WTC_SCENE_OTP_V3 = 31001L;

    private PreBrmScene() {
    }
}
