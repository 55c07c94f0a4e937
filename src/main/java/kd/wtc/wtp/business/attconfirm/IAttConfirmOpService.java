/*
 * Declares the single entry point that takes one operation parameter for confirmation records and
 * returns that operation's result.
 */
package kd.wtc.wtp.business.attconfirm;

import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;

/**
 * 考勤确认记录操作：生成、推送、确认/代确认、撤回
 */
public interface IAttConfirmOpService {

    AttConfirmRecordOpResult opAttConfirmRecord(AttConfirmRecordOpParam attConfirmRecordOpParam);
}
