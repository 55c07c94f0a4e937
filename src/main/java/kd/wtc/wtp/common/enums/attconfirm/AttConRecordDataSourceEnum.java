/*
 * Single-constant enum whose getCode yields A for the scheduled-task source.
 */
package kd.wtc.wtp.common.enums.attconfirm;

/**
 * 考勤确认记录、推送记录的数据来源（调度任务）
 */
public enum AttConRecordDataSourceEnum {
    SCHEDULE_TASK("A");

    private final String code;

    AttConRecordDataSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
