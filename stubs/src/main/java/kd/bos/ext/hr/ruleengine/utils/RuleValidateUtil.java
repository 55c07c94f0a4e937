/*
 * Stand-in for the HR rule engine's validation of a condition JSON: every condition needs a field and a known
 * operator; when the expression is checked, it may name only the given conditions, joined by and/or, with
 * balanced brackets. A result JSON needs results, each with a field and a value.
 */
package kd.bos.ext.hr.ruleengine.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;

public final class RuleValidateUtil {
    private RuleValidateUtil() {
    }

    public static RuleValidateInfo validCondition(String conditionJson) {
        return validCondition(conditionJson, true);
    }

    public static RuleValidateInfo validRuleResult(String resultJson) {
        return validResult(resultJson, "结果");
    }

    public static RuleValidateInfo validDefaultResult(String resultJson) {
        return validResult(resultJson, "兜底结果");
    }

    private static RuleValidateInfo validResult(String resultJson, String what) {
        RuleValidateInfo info = new RuleValidateInfo();
        RuleResultInfo results;
        try {
            results = JSON.parseObject(resultJson, RuleResultInfo.class);
        } catch (RuntimeException e) {
            info.getMsgList().add(what + "格式错误。");
            return info;
        }
        if (results == null || results.getResultList() == null || results.getResultList().isEmpty()) {
            info.getMsgList().add(what + "不能为空。");
            return info;
        }
        for (ResultInfo result : results.getResultList()) {
            if (result.getParam() == null || result.getParam().isEmpty() || result.getValue() == null || result.getValue().isEmpty()) {
                info.getMsgList().add(what + "未填写完整：" + result.getParam());
            }
        }
        return info;
    }

    public static RuleValidateInfo validCondition(String conditionJson, boolean checkExpression) {
        RuleValidateInfo info = new RuleValidateInfo();
        List<String> messages = info.getMsgList();
        RuleConditionInfo conditions;
        try {
            conditions = JSON.parseObject(conditionJson, RuleConditionInfo.class);
        } catch (RuntimeException e) {
            messages.add("条件格式错误。");
            return info;
        }
        Set<String> names = new HashSet<>();
        for (ConditionInfo condition : conditions.getConditionList() == null ? List.<ConditionInfo>of() : conditions.getConditionList()) {
            names.add(condition.getName());
            RuleOperatorEnum operator = RuleOperatorEnum.getEnum(condition.getOperators());
            if (condition.getParam() == null || condition.getParam().isEmpty()) {
                messages.add("条件" + condition.getName() + "未设置字段。");
            } else if (operator == null) {
                messages.add("条件" + condition.getName() + "的比较符无效。");
            }
        }
        String express = !checkExpression || conditions.getConditionExpressStr() == null ? "" : conditions.getConditionExpressStr();
        int depth = 0;
        for (String token : express.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")) {
            depth += "(".equals(token) ? 1 : ")".equals(token) ? -1 : 0;
            if (depth < 0 || !token.isEmpty() && !"()".contains(token) && !"and".equals(token) && !"or".equals(token) && !names.contains(token)) {
                messages.add("条件表达式错误：" + token);
                return info;
            }
        }
        if (depth != 0) {
            messages.add("条件表达式的括号不匹配。");
        }
        return info;
    }
}
