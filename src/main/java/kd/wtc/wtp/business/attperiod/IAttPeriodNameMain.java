/*
 * A single-method interface, so a lambda can supply the name conversion.
 */
package kd.wtc.wtp.business.attperiod;

/**
 * 期间名称主体转换：由名称主体类型生成期间编码的主体部分
 */
@FunctionalInterface
public interface IAttPeriodNameMain {

    String generateNameMain(String nameMain);
}
