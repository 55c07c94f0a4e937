/* Stand-in for the platform's preset attendance tags: leaving and transfer (stop-attendance tags). */
package kd.wtc.wtbs.common.predata.wtp;

public interface PreDataAttend {
    Long PD_LEAVE = 1020L;
    Long PD_SHIFT = 1030L;
}
