/*
 * Supplies the translatable tips of attendance files: discard checks and confirmations, rollback
 * to normal attendance, data permission, organization date checks, lock timeouts and shift
 * overlaps. Each method loads one text by its key from the wtc-wtp-common resources. The methods
 * that take parameters pass them on to fill the numbered placeholders in order.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案多语言提示
 */
public final class AttFileKDString {

    /**
     * Unlike AttConfirmKDString, these texts come from wtc-wtp-common, so their keys must exist in
     * that project.
     */
    private static final String PROJECT = "wtc-wtp-common";

    /**
     * Private so the class is used only through its static methods.
     */
    private AttFileKDString() {
    }

    public static String fileRollbackErrMsg() {
        return ResManager.loadKDString("档案回滚到正常考勤失败。", "AttFileKDString_0", PROJECT);
    }

    /**
     * Expects two arguments: {0} takes the first and {1} the second, the start and the end of the
     * range.
     */
    public static String getNonAttFileVersionDateRangeAuth(Object... args) {
        return ResManager.loadKDString("无 {0} 至 {1} 期间档案版本的数据权限。", "AttFileKDString_1", PROJECT, args);
    }

    public static String getNonAttFileAnyVersionDateRangeAuth() {
        return ResManager.loadKDString("无该档案任一版本的数据权限。", "AttFileKDString_2", PROJECT);
    }

    /**
     * Ends in a full-width comma where the S variant ends in a full stop; otherwise the texts
     * match, so the choice depends on whether more text follows.
     */
    public static String discardNormalAttBaseByCoordinationM(String personName, String numbers) {
        return ResManager.loadKDString("员工{0}的考勤档案{1}将恢复为正常考勤，", "AttFileKDString_3", PROJECT, personName, numbers);
    }

    public static String discardNormalAttBaseByCoordinationS(String personName, String numbers) {
        return ResManager.loadKDString("员工{0}的考勤档案{1}将恢复为正常考勤。", "AttFileKDString_4", PROJECT, personName, numbers);
    }

    /**
     * Takes a single number, where the coordination variants take numbers.
     */
    public static String discardNormalAttBase(String personName, String number) {
        return ResManager.loadKDString("废弃后，员工{0}的考勤档案{1}将恢复为正常考勤，", "AttFileKDString_5", PROJECT, personName, number);
    }

    public static String discardConfirm() {
        return ResManager.loadKDString("是否确认废弃？", "AttFileKDString_6", PROJECT);
    }

    /**
     * {0} takes the file's effective date and {1} the organization's, in argument order.
     */
    public static String getAttFileAndOrgBsedDateTips(Object... args) {
        return ResManager.loadKDString("档案生效日期{0}早于所属行政组织的生效日期{1}。", "AttFileKDString_7", PROJECT, args);
    }

    public static String getAttFileAndOrgBsedDateNotExistTips() {
        return ResManager.loadKDString("档案生效日期所在的行政组织数据不存在。", "AttFileKDString_8", PROJECT);
    }

    public static String empPosOrgRelNotEffect() {
        return ResManager.loadKDString("任职经历不存在或已失效。", "AttFileKDString_9", PROJECT);
    }

    public static String fileDiscarded() {
        return ResManager.loadKDString("档案已废弃。", "AttFileKDString_10", PROJECT);
    }

    /**
     * {0} names the newer file that has to be discarded first.
     */
    public static String discardLastFile(String number) {
        return ResManager.loadKDString("只能废弃员工最新的考勤档案，请先废弃档案{0}。", "AttFileKDString_11", PROJECT, number);
    }

    public static String discardNoAuth() {
        return ResManager.loadKDString("无该档案全部版本的数据权限，不能废弃。", "AttFileKDString_12", PROJECT);
    }

    public static String discardBaseMsg2(String number) {
        return ResManager.loadKDString("废弃后，考勤档案{0}将成为员工最新的档案。", "AttFileKDString_13", PROJECT, number);
    }

    public static String discardNormalAtt1() {
        return ResManager.loadKDString("该档案将恢复为正常考勤。", "AttFileKDString_14", PROJECT);
    }

    /**
     * Two arguments in order: the file number, then the name of the locked period.
     */
    public static String discardBaseMsg1(String number, String periodName) {
        return ResManager.loadKDString("考勤档案{0}的考勤期间{1}已锁定。", "AttFileKDString_15", PROJECT, number, periodName);
    }

    public static String discardAttPeriodLock() {
        return ResManager.loadKDString("档案的考勤期间已锁定，不能废弃。", "AttFileKDString_16", PROJECT);
    }

    public static String discardAttPushMsg() {
        return ResManager.loadKDString("档案的考勤数据已推送薪资，不能废弃。", "AttFileKDString_17", PROJECT);
    }

    public static String getLockTimeOut() {
        return ResManager.loadKDString("获取档案同步锁超时，请稍后再试。", "AttFileKDString_18", PROJECT);
    }

    public static String OnBrdRollBackNoEmployee() {
        return ResManager.loadKDString("入职回滚未找到员工的考勤档案。", "AttFileKDString_19", PROJECT);
    }

    public static String fileDiscardFail() {
        return ResManager.loadKDString("档案废弃失败。", "AttFileKDString_20", PROJECT);
    }

    public static String fileRollbackOnly(String numbers) {
        return ResManager.loadKDString("仅考勤档案{0}恢复为正常考勤，排程未恢复。", "AttFileKDString_21", PROJECT, numbers);
    }

    /**
     * dayA fills {0} and dayB fills {1}: the two days whose shift periods overlap.
     */
    public static String getShiftPeriodOverlapTips(String dayA, String dayB) {
        return ResManager.loadKDString("{0}与{1}的班次时段重叠。", "AttFileKDString_22", PROJECT, dayA, dayB);
    }

    public static String getStopAttendanceSuccessTips() {
        return ResManager.loadKDString("停止考勤成功。", "AttFileKDString_23", PROJECT);
    }

    public static String noFile() {
        return ResManager.loadKDString("员工没有考勤档案。", "AttFileKDString_24", PROJECT);
    }
}
