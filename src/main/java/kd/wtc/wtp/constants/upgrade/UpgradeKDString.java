/*
 * Loads the localized names and labels used by upgrade tasks, each from the wtc-wtp-business
 * resource project with no placeholders.
 */
package kd.wtc.wtp.constants.upgrade;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the upgrade tasks.
 */
public class UpgradeKDString {
    private static final String PROJECT = "wtc-wtp-business";

    public static String attFile() {
        return ResManager.loadKDString("考勤档案", "UpgradeKDString_0", PROJECT);
    }

    public static String invalidCondition() {
        return ResManager.loadKDString("无效条件", "UpgradeKDString_1", PROJECT);
    }

    public static String condition() {
        // The text ends with a colon so the pre-upgrade condition can follow it.
        return ResManager.loadKDString("升级前的条件：", "UpgradeKDString_2", PROJECT);
    }

    public static String invalid() {
        return ResManager.loadKDString("无效规则", "UpgradeKDString_3", PROJECT);
    }
}
