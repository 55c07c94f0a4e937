/*
 * Turns rule condition and result JSON into display text. getConditionPreviewStr maps each
 * condition name to its text, then rewrites the expression, or the names joined by " and " when
 * there is none, by replacing every word token. getResultPreviewStr joins each result's display
 * parameter and value. Empty input gives "".
 */
package kd.wtc.wtp.business.ruleenging;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * @desc 规则条件、结果的预览文本
 */
public class RulePreviewUtil {

    /**
     * Matches runs of letters, digits and underscores, so parentheses, spaces and symbols in the
     * expression pass through the replacement loop unchanged.
     */
    private static final Pattern NAME = Pattern.compile("\\w+");

    private RulePreviewUtil() {
    }

    /**
     * The condition expression with each condition name replaced by "field operator value" (the operator by its name); the conditions
     * are joined with "and" when the JSON has no expression.
     */
    public static String getConditionPreviewStr(String conditionJson) {
        if (WTCStringUtils.isEmpty(conditionJson)) {
            return "";
        }
        JSONObject json = JSONObject.parseObject(conditionJson);
        JSONArray conditionList = json.getJSONArray("conditionList");
        if (conditionList == null || conditionList.isEmpty()) {
            return "";
        }
        Map<String, String> texts = new HashMap<>(conditionList.size());
        StringJoiner all = new StringJoiner(" and ");
        for (int i = 0; i < conditionList.size(); i++) {
            JSONObject condition = conditionList.getJSONObject(i);
            // An operator code that RuleOperatorEnum does not know is shown as the raw code.
            RuleOperatorEnum operator = RuleOperatorEnum.getEnum(condition.getString("operators"));
            // If two conditions share a name, the later text overwrites the earlier one; for
            // example, displayParam "Age" with displayValue "30" gives "Age", the operator name,
            // then "30".
            texts.put(condition.getString("name"), condition.getString("displayParam") + " "
                + (operator == null ? condition.getString("operators") : operator.getName())
                + (condition.get("displayValue") == null ? "" : " " + condition.getString("displayValue")));
            all.add(condition.getString("name"));
        }
        String expression = json.getString("conditionExpressStr");
        // Example: in "(c1 or c2) and c3", the tokens c1, c2 and c3 become their texts, while "or"
        // and "and" are not keys and stay as they are, through getOrDefault.
        Matcher matcher = NAME.matcher(WTCStringUtils.isEmpty(expression) ? all.toString() : expression);
        StringBuffer preview = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement makes "$" and "\" in the display text literal instead of group
            // references.
            matcher.appendReplacement(preview, Matcher.quoteReplacement(texts.getOrDefault(matcher.group(), matcher.group())));
        }
        matcher.appendTail(preview);
        return preview.toString();
    }

    /**
     * The results as "field：value", joined with "；".
     */
    public static String getResultPreviewStr(String resultJson) {
        if (WTCStringUtils.isEmpty(resultJson)) {
            return "";
        }
        JSONArray resultList = JSONObject.parseObject(resultJson).getJSONArray("resultList");
        StringJoiner preview = new StringJoiner("；");
        // A null or missing resultList gives "", and a missing display field prints as "null".
        for (int i = 0; resultList != null && i < resultList.size(); i++) {
            JSONObject result = resultList.getJSONObject(i);
            preview.add(result.getString("displayParam") + "：" + result.getString("displayValue"));
        }
        return preview.toString();
    }
}
