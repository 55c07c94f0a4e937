/*
 * Supplies the localized tips and names used by the personal attendance period sync tasks. Each
 * one is loaded by ResManager from the wtc-wtp-business resource project under its own key, with
 * an empty argument array because no text has placeholders.
 */
package kd.wtc.wtp.constants.attperiod;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤期间国际化对象
 */
public class PerAttPeriodKDString {

    /**
     * Resource project shared by every text in this class.
     */
    private static final String WTC_WTP_BUSINESS = "wtc-wtp-business";

    /**
     * Throws so that even a reflective instantiation fails, since every member is static.
     */
    private PerAttPeriodKDString() {
        throw new IllegalStateException("Utility class");
    }

    public static String onlyReRunYouHaveCreatedTips() {
        return ResManager.loadKDString("只能操作本人创建的期间同步任务。", "PerAttPeriodKDString_0", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String taskNotCreate() {
        return ResManager.loadKDString("期间同步任务未创建。", "PerAttPeriodKDString_1", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String taskNotFinish() {
        return ResManager.loadKDString("期间同步任务尚未执行完成，请稍后查看。", "PerAttPeriodKDString_2", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * The text ends with a hyphen, so it reads as the prefix of a caption that the caller
     * completes.
     */
    public static String taskViewCaption() {
        return ResManager.loadKDString("期间同步详情-", "PerAttPeriodKDString_3", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String periodSynFileNotNull() {
        return ResManager.loadKDString("请选择需要同步期间的考勤档案。", "PerAttPeriodKDString_4", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String periodSynTaskName() {
        return ResManager.loadKDString("考勤期间同步", "PerAttPeriodKDString_5", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String reRunRetryDescription() {
        return ResManager.loadKDString("期间同步补偿任务重新执行", "PerAttPeriodKDString_6", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String empDeletedTips() {
        return ResManager.loadKDString("考勤期间关联的任职经历已删除。", "PerAttPeriodKDString_7", WTC_WTP_BUSINESS, new Object[0]);
    }
}
