/*
 * Operations on confirm records; they carry no code, so only the constant names identify them.
 */
package kd.wtc.wtp.common.enums.attconfirm;

/**
 * 考勤确认记录操作：生成、推送、撤回、代确认、确认
 */
public enum AttConfirmRecordOpEnum {
    ADD, PUSH, ROLLBACK, PROXY, COMFIRM
}
