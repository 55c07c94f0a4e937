/*
 * Supplies two translatable validation texts for time-cut settings, each starting with the day
 * type it concerns.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the time-cut settings.
 */
public class TimeCutKDString {
    private static final String PROJECT = "wtc-wtp-business";

    public static String getConditionValidateFailStr(String dayType) {
        return ResManager.loadKDString("{0}：条件校验不通过。", "TimeCutKDString_0", PROJECT, dayType);
    }

    /**
     * dayType fills {0} and conditionName fills {1}, the condition left incomplete.
     */
    public static String getConfigEditNotifyStr6(String dayType, String conditionName) {
        return ResManager.loadKDString("{0}：条件{1}未设置完整，请设置字段和值。", "TimeCutKDString_1", PROJECT, dayType, conditionName);
    }
}
