/*
 * Declares the expansion of attendance-confirmation generation rules and push rules, named by
 * number, into operation parameters. Each kind has a single-number form and a list form, and the
 * type argument narrows which record type is expanded.
 */
package kd.wtc.wtp.business.attconfirm;

import java.util.List;
import java.util.Map;

import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;

/**
 * 考勤确认生成规则、推送规则展开为操作参数；type 为空时按日和按期间都展开
 */
public interface AttConfirmRuleService {

    List<AttConfirmRecordOpParam> attConfirmGen(String fNumber, AttConRecordTypeEnum type);

    Map<String, List<AttConfirmRecordOpParam>> attConfirmGenerateRule(List<String> fNumberList, AttConRecordTypeEnum type);

    List<AttConfirmRecordOpParam> attConfirmPushRule(List<String> fNumberList, AttConRecordTypeEnum type);

    List<AttConfirmRecordOpParam> attConfirmPush(String fNumber, AttConRecordTypeEnum type);
}
