/*
 * Enumerates the three sources a period time point can come from.
 */
package kd.wtc.wtp.enums.attperiod;

/**
 * 时间点类型：档案,档案排班计划,期间。声明顺序即同日同类时间点的排序顺序
 */
public enum PeriodTimePointTypeEnum {
    /**
     * Inserting a constant between these shifts ordinals and so changes the sort order.
     */
    FILE,
    FILE_SCH,
    PERIOD_ENTRY
}
