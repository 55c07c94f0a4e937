/*
 * File event status codes read through getCode: 0 waiting to run, 1 success, 2 failure.
 */
package kd.wtc.wtp.common.enums.event;

/**
 * 档案活动及子活动的状态，编码写入活动日志的 status 字段.
 */
public enum EventStatusEnum {

    TOBE_EXECUTED("0"),
    SUCCESS("1"),
    FAIL("2");

    private final String code;

    EventStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
