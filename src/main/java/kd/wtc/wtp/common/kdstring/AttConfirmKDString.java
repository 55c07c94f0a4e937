/*
 * Supplies the translatable texts of attendance confirmation: system and upgrade errors,
 * generation checks, the tips that block push, confirm and revoke by record state, and labels for
 * operation results and messages. Each method loads one text from the wtc-wtp-business resources
 * under its own key, with the Chinese text as written. The key and the project together identify
 * the translations, so renaming either one detaches them. Only the lock-date tip fills in an
 * argument.
 */
package kd.wtc.wtp.common.kdstring;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 考勤确认国际化文本
 */
public class AttConfirmKDString {

    /**
     * Resource project that every method here passes, so moving the texts to another project means
     * changing only this value.
     */
    private static final String WTC_WTP_BUSINESS = "wtc-wtp-business";

    private AttConfirmKDString() {
        // Throwing, instead of only being private, also stops instances made through reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * No format arguments are passed, and the text has no placeholders to fill.
     */
    public static String getSystemErrorTips() {
        return ResManager.loadKDString("系统异常，请联系管理员。", "AttConfirmKDString_1", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String checkUpgradeSuccess() {
        return ResManager.loadKDString("考勤确认记录还有未升级的数据，请先完成升级。", "AttConfirmKDString_2", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String attConfirmRecordExist() {
        return ResManager.loadKDString("已存在考勤确认记录。", "AttConfirmKDString_3", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttCalNotEnd() {
        return ResManager.loadKDString("确认日期内的考勤尚未核算完成。", "AttConfirmKDString_4", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getNoPerAttPeriodTips() {
        return ResManager.loadKDString("没有可生成的人员考勤期间。", "AttConfirmKDString_5", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getNotUser() {
        return ResManager.loadKDString("人员没有对应的用户。", "AttConfirmKDString_6", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * Two permission tips: this one for the file itself, getNotFileVersionAuth for the file
     * versions inside the confirm dates.
     */
    public static String getNotFileAuth() {
        return ResManager.loadKDString("没有该考勤档案的权限。", "AttConfirmKDString_7", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getNotFileVersion() {
        return ResManager.loadKDString("确认日期内没有考勤档案版本。", "AttConfirmKDString_8", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getNotFileVersionAuth() {
        return ResManager.loadKDString("没有确认日期内考勤档案版本的权限。", "AttConfirmKDString_9", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getItemNoResultTips() {
        return ResManager.loadKDString("考勤项目没有结果，不生成考勤确认记录。", "AttConfirmKDString_10", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * Name and two counting units for operation results: 个 counts files and 条 counts confirm
     * records.
     */
    public static String getOpResultNameFile() {
        return ResManager.loadKDString("考勤档案", "AttConfirmKDString_11", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getOpResultUnitFile() {
        return ResManager.loadKDString("个", "AttConfirmKDString_12", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getOpResultUnitAttConfirmRecord() {
        return ResManager.loadKDString("条", "AttConfirmKDString_13", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttConfirmRecordText() {
        return ResManager.loadKDString("考勤确认记录", "AttConfirmKDString_14", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * The five push tips that follow each name one record state that blocks a push: discarded,
     * invalid, overdue and unconfirmed, revoked, confirmed.
     */
    public static String getAttConfirmPushByDiscardTips() {
        return ResManager.loadKDString("考勤确认记录已废弃，不能推送。", "AttConfirmKDString_15", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttConfirmPushByInvalidTips() {
        return ResManager.loadKDString("考勤确认记录已失效，不能推送。", "AttConfirmKDString_16", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttConfirmPushByNotConfirmTips() {
        return ResManager.loadKDString("考勤确认记录已逾期未确认，不能推送。", "AttConfirmKDString_17", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttConfirmPushByRevokedTips() {
        return ResManager.loadKDString("考勤确认记录已撤回，不能推送。", "AttConfirmKDString_18", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttConfirmPushByConfirmedTips() {
        return ResManager.loadKDString("考勤确认记录已确认，不能推送。", "AttConfirmKDString_19", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttConfirmPushRecordTitle() {
        // The text keeps a %s placeholder, because no arguments are passed here, so the caller
        // fills it, e.g. with String.format.
        return ResManager.loadKDString("%s的考勤确认", "AttConfirmKDString_20", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getMessageTitle() {
        return ResManager.loadKDString("考勤确认", "AttConfirmKDString_21", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * Same Chinese text as getMessageTitle but under its own key, so the title and the tag can be
     * translated separately.
     */
    public static String getMessageTag() {
        return ResManager.loadKDString("考勤确认", "AttConfirmKDString_22", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * The confirm tips cover discarded, invalid, revoked and already-confirmed records; unlike the
     * push tips, they have no overdue case.
     */
    public static String getAttConfirmProxyByDiscardTips() {
        return ResManager.loadKDString("考勤确认记录已废弃，不能确认。", "AttConfirmKDString_23", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttConfirmProxyByInvalidTips() {
        return ResManager.loadKDString("考勤确认记录已失效，不能确认。", "AttConfirmKDString_24", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttConfirmProxyByRevokedTips() {
        return ResManager.loadKDString("考勤确认记录已撤回，不能确认。", "AttConfirmKDString_25", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttConfirmProxyByConfirmedTips() {
        return ResManager.loadKDString("考勤确认记录已确认，不能重复确认。", "AttConfirmKDString_26", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * The revoke tips cover only the discarded and invalid states.
     */
    public static String getAttConfirmRevokeByDiscardTips() {
        return ResManager.loadKDString("考勤确认记录已废弃，不能撤回。", "AttConfirmKDString_27", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttConfirmRevokeByInvalidTips() {
        return ResManager.loadKDString("考勤确认记录已失效，不能撤回。", "AttConfirmKDString_28", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getDoNotHaveAccessToThisAttConfirmForm() {
        return ResManager.loadKDString("你不是该考勤确认记录的接收人，无权操作。", "AttConfirmKDString_29", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * Plain statement without the operation; the next method adds that confirming is blocked.
     */
    public static String getAttConfirmIsRevoked() {
        return ResManager.loadKDString("考勤确认记录已撤回。", "AttConfirmKDString_30", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * Same Chinese text as getAttConfirmProxyByRevokedTips, but under a separate key.
     */
    public static String getAttConfirmIsRevokedByConfirmOp() {
        return ResManager.loadKDString("考勤确认记录已撤回，不能确认。", "AttConfirmKDString_31", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttConfirmPerAttPeriodInvalid() {
        return ResManager.loadKDString("人员考勤期间已失效。", "AttConfirmKDString_32", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getAttConfirmPerAttPeriodInvalidByConfirmOp() {
        return ResManager.loadKDString("人员考勤期间已失效，不能确认。", "AttConfirmKDString_33", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * Three wordings of the not-yet-calculated check: a general one, one for a single-date record
     * and one for a period record.
     */
    public static String getUnableToConfirmCausePartialDatesNotAccount() {
        return ResManager.loadKDString("部分日期尚未核算，不能确认。", "AttConfirmKDString_34", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getUnableToConfirmCausePartialDatesNotAccountByDayConfirmOp() {
        return ResManager.loadKDString("该日期尚未核算，不能确认。", "AttConfirmKDString_35", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getUnableToConfirmCausePartialDatesNotAccountByPeriodConfirmOp() {
        return ResManager.loadKDString("期间内部分日期尚未核算，不能确认。", "AttConfirmKDString_36", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String confirmBillAttFileIsDiscard() {
        return ResManager.loadKDString("考勤档案已废弃。", "AttConfirmKDString_37", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getCheckDateTips() {
        return ResManager.loadKDString("生成范围的结束日期早于开始日期。", "AttConfirmKDString_38", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String getPleaseSelectMsgTplScene() {
        return ResManager.loadKDString("请先选择消息场景。", "AttConfirmKDString_39", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * Formats lockTo with the pattern yyyy-MM-dd, a four-digit year, month and day joined by
     * hyphens, and fills it into {0}.
     */
    public static String getStartDateIsAfterLockToTips(Date lockTo) {
        return ResManager.loadKDString("开始日期不晚于锁定日期{0}，不能操作。", "AttConfirmKDString_40", WTC_WTP_BUSINESS,
                WTCDateUtils.date2Str(lockTo, "yyyy-MM-dd"));
    }
}
