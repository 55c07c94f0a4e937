/*
 * Marks whether a personal attendance period is split by attendance file versions.
 */
package kd.wtc.wtp.enums.attperiod;

/**
 * 个人考勤期间是否被档案版本切割
 */
public enum PeriodCutTypeEnum {
    CUT,
    NOT_CUT
}
