/*
 * Lists the tasks that can occupy an attendance file, each with a translatable message that tells
 * the user to try again later.
 */
package kd.wtc.wtp.common.enums;

import kd.bos.dataentity.resource.MultiLangEnumBridge;

/**
 * 考勤档案同步任务的缓存信息：code 为占用档案的任务，与常量名相同
 */
public enum AttFileTaskCacheInfoEnum {

    ATT_FILE_PERIOD("ATT_FILE_PERIOD", new MultiLangEnumBridge("档案正在生成人员考勤期间，请稍后再试。", "AttFileTaskCacheInfoEnum_0", "wtc-wtp-common"));

    /**
     * Public and final, so callers read it directly; it has no getter.
     */
    public final String code;

    private final MultiLangEnumBridge msg;

    AttFileTaskCacheInfoEnum(String code, MultiLangEnumBridge msg) {
        this.code = code;
        this.msg = msg;
    }

    public MultiLangEnumBridge getMsg() {
        return msg;
    }
}
