package kd.wtc.wtp.common.formula;

/**
 * 公式结果项目：唯一标识、数据类型及精度，与计算项相同
 */
public class AttResultItem extends AttCalItem {
}
