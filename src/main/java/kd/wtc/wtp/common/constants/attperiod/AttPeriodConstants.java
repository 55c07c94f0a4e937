package kd.wtc.wtp.common.constants.attperiod;

/**
 * 考勤期间常量
 */
public interface AttPeriodConstants {
}
