/* Stand-in for the platform's person-filter condition check: every condition needs a property, an operator and a value. */
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;

public final class JudgeConditionService {
    private JudgeConditionService() {
    }

    /** {"isSucess": true} or {"isSucess": false, "errorMsg": why}. */
    public static Map<String, Object> checkConfigJson(String json) {
        Map<String, Object> result = new HashMap<>();
        RuleConditionInfo info = JSON.parseObject(json, RuleConditionInfo.class);
        for (ConditionExpressInfo express : info.getConditionExpressList()) {
            if (express.getParam() == null || express.getOperators() == null || express.getValue() == null) {
                result.put("isSucess", Boolean.FALSE);
                result.put("errorMsg", "条件不完整：" + JSON.toJSONString(express));
                return result;
            }
        }
        result.put("isSucess", Boolean.TRUE);
        return result;
    }
}
