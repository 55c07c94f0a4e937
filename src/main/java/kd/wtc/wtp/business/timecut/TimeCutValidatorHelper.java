/*
 * Validates and compares rule-condition JSON strings used by time-cut settings, each parsed into
 * an AccessDto by readRuleFromJsonStr. checkCondition runs the shared ConditionValidateService and
 * then checks every condition item for a parameter and, for comparison operators, a value.
 * emptyCondition, unSameCondition and isAllSame reuse the same parse, and the last two reduce
 * items to "param+operators+value" keys counted by getCondStrMap. Invalid or unparsable input
 * surfaces as a KDBizException rather than a false return.
 */
package kd.wtc.wtp.business.timecut;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleValidateInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtp.common.kdstring.TimeCutKDString;

public class TimeCutValidatorHelper {

    /**
     * Expression types unSameCondition can compare; any other type on the first condition makes
     * the pair count as different.
     */
    private static final List<String> CONDITION_EXPRESS_TYPE_CONSTANTS = Arrays.asList("0", "1");

    /**
     * Operators that require a non-empty value in checkCondition.
     */
    private static final List<String> CONDITION_NEED_VALUES_OPERATORS_CONSTANTS = Arrays.asList("==", "in", "not_in", "!=");

    /**
     * Returns true when nothing is configured (blank string or empty condition list) and false
     * when items exist and all pass; every failure throws with dayType in the message.
     */
    public static boolean checkCondition(String dayType, String conditionStr) {
        if (WTCStringUtils.isEmpty(conditionStr)) {
            return true;
        }
        RuleValidateInfo conditionValidate = ConditionValidateService.validCondition(conditionStr, true);
        if (!conditionValidate.isSuccess()) {
            if (WTCCollections.isNotEmpty(conditionValidate.getMsgList())) {
                // Only the first validator message is shown, prefixed by dayType and the colon
                // symbol from WTCSymbolMultiLanguageUtil.
                throw new KDBizException(dayType + WTCSymbolMultiLanguageUtil.getColonSymbol() + conditionValidate.getMsgList().get(0));
            }
            // Fallback when the validator fails without giving any message.
            throw new KDBizException(TimeCutKDString.getConditionValidateFailStr(dayType));
        }
        AccessDto condDto = readRuleFromJsonStr(conditionStr);
        boolean isEmptyCondition = WTCCollections.isEmpty(condDto.getConditionList());
        if (!isEmptyCondition) {
            for (ConditionDto cond : condDto.getConditionList()) {
                // For example, an item with operator "in" and an empty value fails, while an
                // operator outside this list passes with an empty value; a missing param fails
                // whatever the operator.
                boolean operatorValueUnValid = CONDITION_NEED_VALUES_OPERATORS_CONSTANTS.contains(cond.getOperators())
                        && WTCStringUtils.isEmpty(cond.getValue());
                if (operatorValueUnValid || WTCStringUtils.isEmpty(cond.getParam())) {
                    throw new KDBizException(TimeCutKDString.getConfigEditNotifyStr6(dayType, cond.getName()));
                }
            }
        }
        return isEmptyCondition;
    }

    /**
     * A blank string counts as empty without parsing; otherwise a parse error propagates from
     * readRuleFromJsonStr.
     */
    public static boolean emptyCondition(String conditionStr) {
        if(WTCStringUtils.isEmpty(conditionStr)) {
            return true;
        }
        AccessDto condDto = readRuleFromJsonStr(conditionStr);
        return WTCCollections.isEmpty(condDto.getConditionList());
    }

    /**
     * 判断两个条件是否不同：表达式类型或条件项（忽略顺序）不一致时返回 true；
     * 表达式类型不在 0/1 之内的条件一律视为不同。
     */
    public static boolean unSameCondition(String condStr1, String condStr2) {
        if (emptyCondition(condStr1) && emptyCondition(condStr2)) {
            return false;
        }
        // Exactly one side empty means the conditions differ.
        if ((!emptyCondition(condStr1) && emptyCondition(condStr2))
                || (emptyCondition(condStr1) && !emptyCondition(condStr2))) {
            return true;
        }
        // Starts as "different", so differing types, differing list sizes or differing
        // distinct-key counts all return true without further checks.
        boolean passed = true;
        AccessDto condDto1 = readRuleFromJsonStr(condStr1);
        List<ConditionDto> condList1 = condDto1.getConditionList();
        String condType1 = condDto1.getConditionExpressType();
        Map<String, Integer> condStrMap1 = getCondStrMap(condList1);
        if (CONDITION_EXPRESS_TYPE_CONSTANTS.contains(condType1)) {
            AccessDto condDto2 = readRuleFromJsonStr(condStr2);
            List<ConditionDto> condList2 = condDto2.getConditionList();
            String condType2 = condDto2.getConditionExpressType();
            if (condList1.size() == condList2.size() && WTCStringUtils.equals(condType2, condType1)) {
                Map<String, Integer> condStrMap2 = getCondStrMap(condList2);
                if (condStrMap1.size() == condStrMap2.size()) {
                    AtomicBoolean same = new AtomicBoolean(true);
                    // Every key of the second list must occur in the first with the same count, so
                    // [a==1, a==1, b!=2] matches [b!=2, a==1, a==1] in any order, but not [a==1,
                    // b!=2, b!=2], where sizes and distinct keys agree and only the counts differ.
                    condStrMap2.forEach((condStr, count) -> {
                        Integer dayCount = condStrMap1.get(condStr);
                        if (dayCount == null || !dayCount.equals(count)) {
                            same.set(false);
                        }
                    });
                    // 所有条件项及其次数都一致才视为相同
                    passed = !same.get();
                }
            }
        }
        return passed;
    }

    /**
     * Keys join param, operators and value with no separator, so param "a", operator "==" and
     * value "1" give "a==1"; a null part is joined as "null".
     */
    private static Map<String, Integer> getCondStrMap(List<ConditionDto> condList) {
        Map<String, Integer> condStrMap = new HashMap<>();
        for (ConditionDto cond : condList) {
            String param = cond.getParam();
            String operators = cond.getOperators();
            String value = cond.getValue();
            String conditionStr = param + operators + value;
            if (condStrMap.containsKey(conditionStr)) {
                condStrMap.put(conditionStr, 1 + condStrMap.get(conditionStr));
            } else {
                condStrMap.put(conditionStr, 1);
            }
        }
        return condStrMap;
    }

    /**
     * Returns true only when every condition key is among params, which must be whole
     * "param+operators+value" keys; e.g. items [a==1, a==1] with param "a==1" leave an empty map
     * and return true. An empty condition returns false here.
     */
    public static boolean isAllSame(String condStr, String... params) {
        boolean allSame = false;
        if (emptyCondition(condStr)) {
            return allSame;
        }
        AccessDto condDto = readRuleFromJsonStr(condStr);
        Map<String, Integer> condCountMap = getCondStrMap(condDto.getConditionList());
        for (String param : params) {
            condCountMap.remove(param);
        }
        if (WTCMaps.isEmpty(condCountMap)) {
            allSame = true;
        }
        return allSame;
    }

    /**
     * Same as isAllSame except that an empty condition returns true.
     */
    public static boolean isAllSameTimeCut(String condStr, String... params) {
        if (emptyCondition(condStr)) {
            return true;
        } else {
            return isAllSame(condStr, params);
        }
    }

    public static AccessDto readRuleFromJsonStr(String condStr) {
        try {
            AccessDto accessDto = (AccessDto) SerializationUtils.fromJsonString(condStr, AccessDto.class);
            return accessDto;
        } catch (RuntimeException e) {
            throw new KDBizException(ResManager.loadKDString("规则参数解析失败。", "TimeCutValidatorHelper_0", "wtc-wtp-business", new Object[0]));
        }
    }

}
