/*
 * Push-status codes: A for a record still waiting to be pushed, B once it has been pushed
 * successfully.
 */
package kd.wtc.wtp.common.enums.attconfirm;

/**
 * 考勤确认推送状态
 */
public enum AttConRecordPushStatusEnum {
    TOBEPUSHED("A"),
    SUCCESS("B");

    private final String code;

    AttConRecordPushStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
