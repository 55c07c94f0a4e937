/*
 * Builds localized attendance-file tips from the wtc-wtp-common resource project, filling the
 * numbered placeholders with the given arguments.
 */
package kd.wtc.wtp.constants.attfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案公共规则提示
 */
public final class AttFileBaseKDString {

    private AttFileBaseKDString() {
    }

    public static String planDataErrorTips(String name) {
        return ResManager.loadKDString("未找到{0}的有效数据。", "AttFileBaseKDString_0", "wtc-wtp-common", name);
    }

    /**
     * Arguments fill placeholders by position: start to {0}, end to {1} and name to {2}.
     */
    public static String planDateTips(String start, String end, String name) {
        return ResManager.loadKDString("{2}在 {0} 至 {1} 期间无有效版本。", "AttFileBaseKDString_1", "wtc-wtp-common", start, end, name);
    }
}
