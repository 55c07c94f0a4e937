/* Stand-in for the platform's preset exception attribute ids (late, early leave, absent, missing card, early, late leave). */
package kd.wtc.wtbs.common.predata.wtbd;

public interface PreDataExAttribute {
    Long PD_1010_S = 81010L;
    Long PD_1020_S = 81020L;
    Long PD_1030_S = 81030L;
    Long PD_1040_S = 81040L;
    Long PD_1050_S = 81050L;
    Long PD_1060_S = 81060L;
}
