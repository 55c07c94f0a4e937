/*
 * Lists the schedule tabs of an attendance file. Each tab pairs the plan field key with the plan
 * entity's form id and a flag for whether the tab must be checked when the file's management
 * organization changes.
 */
package kd.wtc.wtp.common.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 档案排程页签：key 为排程上的计划字段，value 为计划实体
 */
public enum AttFileEntrySkipPageEnum {

    VP("vp", "wtp_vacationplan", true),
    ATT("att", "wtp_attendplan", true),
    SWSHIFT("swshift", "wtp_swshiftplan", true);

    private final String key;

    private final String value;

    /**
     * Read only by getNeedCheckSkipPageEnum, so a tab declared with false is left out of that
     * list.
     */
    private final boolean needCheck;

    AttFileEntrySkipPageEnum(String key, String value, boolean needCheck) {
        this.key = key;
        this.value = value;
        this.needCheck = needCheck;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * 调整考勤管理组织时需校验计划适用组织的页签
     */
    public static List<AttFileEntrySkipPageEnum> getNeedCheckSkipPageEnum() {
        // Filters in declaration order; all three constants set the flag to true, so the result
        // holds VP, ATT and SWSHIFT.
        return Arrays.stream(values()).filter(e -> e.needCheck).collect(Collectors.toList());
    }
}
