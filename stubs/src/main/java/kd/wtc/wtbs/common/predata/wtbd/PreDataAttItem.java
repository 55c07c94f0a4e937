/* Stand-in for the platform's preset attendance item ids. */
package kd.wtc.wtbs.common.predata.wtbd;

public interface PreDataAttItem {
    Long PD_EX_1010_S = 91010L;
    Long PD_EX_1020_S = 91020L;
    Long PD_EX_1030_S = 91030L;
    Long PD_EX_1040_S = 91040L;
    Long PD_EX_1050_S = 91050L;
    Long PD_EX_1060_S = 91060L;
    Long PD_EX_1070_S = 91070L;
    Long PD_EX_1080_S = 91080L;
    Long PD_EX_1090_S = 91090L;
    Long PD_EX_1100_S = 91100L;
    Long PD_EX_1110_S = 91110L;
    Long PD_EX_1120_S = 91120L;
    Long PD_EX_1130_S = 91130L;
    Long PD_OT_1010_S = 11010L;
    Long PD_OT_1020_S = 11020L;
    Long PD_OT_1030_S = 11030L;
    Long PD_OT_1040_S = 11040L;
    Long PD_OT_1050_S = 11050L;
    Long PD_OT_1060_S = 11060L;
    Long PD_OT_1070_S = 11070L;
    Long PD_OT_1080_S = 11080L;
    Long PD_OT_1090_S = 11090L;
    Long PD_OT_1100_S = 11100L;
    Long PD_OT_1110_S = 11110L;
    Long PD_OT_1150_S = 11150L;
}
