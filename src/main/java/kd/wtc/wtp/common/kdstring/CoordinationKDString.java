/*
 * Supplies the translatable error texts for coordinating HR events to attendance files: a deleted
 * configuration, a failed rule-engine call, an unknown error, an unmapped organization and a
 * missing rule configuration. Each text is loaded from wtc-wtp-business by its own key.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the coordination of HR events to attendance files.
 */
public class CoordinationKDString {
    /**
     * Shared by all five methods.
     */
    private static final String PROJECT = "wtc-wtp-business";

    public static String coordinationConfDeleted() {
        return ResManager.loadKDString("协同配置已被删除。", "CoordinationKDString_0", PROJECT);
    }

    public static String callRuleEngineFailTips() {
        return ResManager.loadKDString("调用规则引擎失败。", "CoordinationKDString_1", PROJECT);
    }

    public static String sysUnKnowError() {
        return ResManager.loadKDString("系统未知异常，请联系管理员。", "CoordinationKDString_2", PROJECT);
    }

    public static String cannotMapOrgId() {
        return ResManager.loadKDString("无法匹配到考勤管理组织。", "CoordinationKDString_3", PROJECT);
    }

    public static String cannotFindRuleConf() {
        return ResManager.loadKDString("未找到对应的协同规则配置。", "CoordinationKDString_4", PROJECT);
    }
}
