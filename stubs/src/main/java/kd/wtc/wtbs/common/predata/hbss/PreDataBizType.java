/* Stand-in for the platform's preset business types. */
package kd.wtc.wtbs.common.predata.hbss;

public interface PreDataBizType {
    Long PD_104010L = 104010L;
}
