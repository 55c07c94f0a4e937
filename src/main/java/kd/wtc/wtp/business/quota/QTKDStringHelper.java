/*
 * Utility holder whose static methods each load one localized message from the wtc-wtp-business
 * resource project by its key. Many of the messages are templates with {0}-style placeholders. No
 * arguments are passed when loading, so the caller fills in the values. The private constructor
 * throws, so the class is only used statically.
 */
package kd.wtc.wtp.business.quota;

import kd.bos.dataentity.resource.ResManager;

/**
 * @description：定额国际化对象
 */
public class QTKDStringHelper {

    private static final String WTC_WTP_BUSINESS = "wtc-wtp-business";

    /**
     * Throwing here also stops reflective construction, not just ordinary calls.
     */
    private QTKDStringHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static String qtType() {
        return ResManager.loadKDString("请先录入“定额类型”。", "QTKDStringHelper_1", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String genType() {
        return ResManager.loadKDString("请先录入“生成方式”。", "QTKDStringHelper_2", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getBaseResultStr() {
        // {0} and {1} are left for the caller; the text does not say what each holds.
        return ResManager.loadKDString("定额标准时长：{0}{1}", "QTKDStringHelper_3", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getBaseAttItemStr() {
        return ResManager.loadKDString("标准时长：{0}；享有时长：{1}；可用时长：{2}。", "QTKDStringHelper_6", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getDyBaseResultStr() {
        return ResManager.loadKDString("定额标准时长由{0}生成", "QTKDStringHelper_5", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getDyBaseAttItemStr() {
        // This has four placeholders, one more than the template in getBaseAttItemStr, for the
        // extra generated duration.
        return ResManager.loadKDString("标准时长：{0}；享有时长：{1}；可用时长：{2}；额外生成时长：{3}。", "QTKDStringHelper_4", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getDyBaseResultAfterStr() {
        // A four-placeholder template, meant to follow the result text when a maximum limits the
        // generated quota.
        return ResManager.loadKDString("其中定额数量最多生成{0}{1}，结果考勤为{2}，超出最大值的考勤项目为{3}。", "QTKDStringHelper_7", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String schemeDeSdCheck() {
        return ResManager.loadKDString("“{0}”的最早生效日期应早于或等于当前定额方案的生效日期。", "QTKDStringHelper_8", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String schemeClearRule() {
        return ResManager.loadKDString("更改\"生效日期\"将清空填写的\"定额规则\"，是否继续？", "QTKDStringHelper_9", WTC_WTP_BUSINESS, new Object[0]);
    }


    public static String getNumberError() {
        // The range is open at 0 and closed at 99, so 0 is rejected and 99.00 is accepted, with at
        // most two decimals.
        return ResManager.loadKDString("{0}的值请输入(0,99]范围内的小数点后两位数值。", "QTKDStringHelper_10", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String genConfigClearEntity() {
        return ResManager.loadKDString("更改定额类型将清空已录入的“条件信息”分录数据。是否继续？", "QTKDStringHelper_11", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String qtQualificationEntity() {
        return ResManager.loadKDString("条件分录不能为空，请录入“条件”和“条件逻辑”。", "QTKDStringHelper_19", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * This method and the next three return only quoted field labels. They are fragments rather
     * than full sentences.
     */
    public static String qtQualificationCondattitem() {
        return ResManager.loadKDString("“考勤项目”", "QTKDStringHelper_13", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String qtQualificationVar() {
        return ResManager.loadKDString("“限定条件”", "QTKDStringHelper_16", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String qtQualificationCondrel() {
        return ResManager.loadKDString("“关系”", "QTKDStringHelper_14", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String qtQualificationCondVal() {
        return ResManager.loadKDString("“值”", "QTKDStringHelper_15", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * Returns the Chinese enumeration comma on its own, as a separator.
     */
    public static String qtQualificationSpliStr() {
        return ResManager.loadKDString("、", "QTKDStringHelper_18", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * Its first placeholder takes a row number and its second takes the text to fill in.
     */
    public static String qtQualificationIndex() {
        return ResManager.loadKDString("请填写第{0}行：{1}。", "QTKDStringHelper_17", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String genConfigUnit() {
        return ResManager.loadKDString("所有配置信息里的所选考勤项目时长单位需要保持一致。", "QTKDStringHelper_12", WTC_WTP_BUSINESS, new Object[0]);
    }
}
