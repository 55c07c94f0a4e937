/*
 * Turns a rule-engine condition JSON into readable text and checks it before it is saved. All
 * methods parse the JSON into RuleConditionInfo through WTCSerializationUtils and treat empty or
 * unparseable input as having no conditions. getStrOfSettingCondition builds one label per
 * condition, keyed by condition name, and substitutes these labels into the stored condition
 * expression; with no conditions it returns the unlimited text. checkConditionJson and
 * emptyConditionJsonDeal are separate checks. The first shows a tip on the given view and returns
 * false for a marker type, more than 10 conditions or a rule-engine validation failure. The second
 * returns false when every listed condition is blank.
 */
package kd.wtc.wtp.business.ex;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

/**
 * 条件配置服务，控制数据的显示
 *
 */
public class ExConditionFilterService {

    /**
     * Throws even when called through reflection; every member is static, so no instance is
     * needed.
     */
    private ExConditionFilterService() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * 是否显示设置条件入口
     */
    public static boolean showCondition(){
        // Always true, so the condition entry is shown unconditionally.
        return true;
    }

    public static String getUnLimitStr() {
        return ExKDStringHelper.unLimitStr();
    }

    /**
     * 得到设置条件后的字符串显示
     */
    public static String getStrOfSettingCondition(String conditions){
        // 场景范围json转换成condition结构.
        if(HRStringUtils.isEmpty(conditions)){
            // Empty text, an unparseable document and an empty condition list all display the
            // unlimited text.
            return getUnLimitStr();
        }
        RuleConditionInfo accessDto =WTCSerializationUtils.fromJsonString(conditions,RuleConditionInfo.class);
        if(accessDto == null){
            return getUnLimitStr();
        }
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        if(conditionList == null || conditionList.isEmpty()){
            return getUnLimitStr();
        }
        Map<String, String> map = Maps.newHashMapWithExpectedSize(conditionList.size());
        for (ConditionInfo dto : conditionList) {

            // For display param A, an operator whose enum name is B and display value C, the label
            // is 【A】B "C".
            String part1 = "【"+dto.getDisplayParam()+"】";
            String part2 = RuleOperatorEnum.getEnum(dto.getOperators()).getName();
            String part3 = " \"" + dto.getDisplayValue() + "\"";

            String str = "";
            // Operators such as IS_NULL or THIS_MONTH need no value, so the quoted value part is
            // left out.
            if(isNoNeedSetValue(dto.getOperators())){
                str = part1+part2;
            }else{
                str = part1+part2+part3;
            }
            // Labels are keyed by condition name, so a repeated name keeps only the last label.
            map.put(dto.getName(), str);
        }
        if(map.isEmpty()){
            return getUnLimitStr();
        }
        //条件表达式转换字符串.
        String conditionExpressStr = accessDto.getConditionExpressStr();
        String result = conditionExpressStr;
        // This is plain substring replacement. It runs before the names are substituted, so text
        // inside the labels is not affected.
        result = result.replace("and", ExKDStringHelper.getAndStr());
        result = result.replace("or", ExKDStringHelper.getPerhapsStr());
        // Names are tried longest first because regex alternation takes the first alternative that
        // matches. With "c1" and "c10", the expression "c10" would otherwise match "c1" and leave
        // "0" behind. Pattern.quote makes each name match literally.
        List<String> names = map.keySet().stream()
                .sorted((a, b) -> b.length() - a.length())
                .map(Pattern::quote).collect(Collectors.toList());
        Matcher matcher = Pattern.compile(String.join("|", names)).matcher(result);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps any $ or \ characters in a label from being read as group
            // references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(map.get(matcher.group())));
        }
        // Copies the text after the last matched name, which would otherwise be lost.
        matcher.appendTail(sb);
        result = sb.toString();
        return result;
    }

    /**
     * 该操作符是否无需配置过滤值
     */
    public static boolean isNoNeedSetValue(String operators){
        return RuleOperatorEnum.IS_NULL.getValue().equals(operators)
                || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(operators)
                || RuleOperatorEnum.TODAY.getValue().equals(operators)
                || RuleOperatorEnum.LESS_OR_EQUALS_TODAY.getValue().equals(operators)
                || RuleOperatorEnum.GREATER_OR_EQUALS_TODAY.getValue().equals(operators)
                || RuleOperatorEnum.YESTERDAY.getValue().equals(operators)
                || RuleOperatorEnum.TOMORROW.getValue().equals(operators)
                || RuleOperatorEnum.THIS_WEEK.getValue().equals(operators)
                || RuleOperatorEnum.LAST_WEEK.getValue().equals(operators)
                || RuleOperatorEnum.NEXT_WEEK.getValue().equals(operators)
                || RuleOperatorEnum.THIS_MONTH.getValue().equals(operators)
                || RuleOperatorEnum.LAST_MONTH.getValue().equals(operators)
                || RuleOperatorEnum.NEXT_MONTH.getValue().equals(operators)
                || RuleOperatorEnum.LAST3MONTH.getValue().equals(operators)
                || RuleOperatorEnum.NEXT3MONTH.getValue().equals(operators)
                || RuleOperatorEnum.THIS_QUARTER.getValue().equals(operators)
                || RuleOperatorEnum.LAST_QUARTER.getValue().equals(operators)
                || RuleOperatorEnum.NEXT_QUARTER.getValue().equals(operators)
                || RuleOperatorEnum.THIS_YEAR.getValue().equals(operators)
                || RuleOperatorEnum.LAST_YEAR.getValue().equals(operators)
                || RuleOperatorEnum.NEXT_YEAR.getValue().equals(operators);
    }

    /**
     * 检验conditionJson.
     *
     * @return 是否合法.
     */
    public static boolean checkConditionJson(String conditions,IFormView view, String errorMsg,String typeErrorMsg){
        if(HRStringUtils.isEmpty(conditions)){
            return true;
        }
        //检测conditions属于哪种条件字符串类型.
        if ((conditions.contains("is_or_isSub"))){
            view.showTipNotification(typeErrorMsg);
            return false;
        }


        //检验conditionJson
        RuleConditionInfo accessDto = WTCSerializationUtils.fromJsonString(conditions,RuleConditionInfo.class);

        // JSON that cannot be parsed into RuleConditionInfo passes this check instead of failing
        // it.
        if(accessDto == null){
            return true;
        }
        List<ConditionInfo> conditionList = accessDto.getConditionList();

        // At most 10 conditions are allowed: 10 passes and 11 is rejected. A null list skips this
        // limit.
        if(conditionList != null && conditionList.size() > 10) {
            view.showTipNotification(ExKDStringHelper.getMaxConditionNum());
            return false;
        }
        //设置添加校验
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditions, true);
        if (!info.isSuccess()) {
            view.showTipNotification(errorMsg + String.join(",", info.getMsgList()));
            return false;
        }
        return true;
    }

    /**
     * 提交时，空条件的过滤.
     *
     * 返回true - 正常情况
     * 返回false-异常情况
     */
    public static boolean emptyConditionJsonDeal(String conditions){
        // Empty text, an unparseable document and a missing condition list all count as normal.
        if(HRStringUtils.isEmpty(conditions)){
            return true;
        }
        RuleConditionInfo accessDto = null;
        //检验conditionJson
            accessDto = WTCSerializationUtils.fromJsonString(conditions,RuleConditionInfo.class);

        if(accessDto == null){
            return true;
        }
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        if(conditionList == null){
            return true;
        }

        // A condition counts as empty only when its value, param and operators are all empty;
        // filling in any one of them makes it non-empty.
        List<ConditionInfo> emptyConditions = conditionList.stream()
                                                           .filter(conditionDto ->
                                                                   (HRStringUtils.isEmpty(conditionDto.getValue()))
                                                                   && (HRStringUtils.isEmpty(conditionDto.getParam()))
                                                                   && (HRStringUtils.isEmpty(conditionDto.getOperators())))
                                                           .collect(
                Collectors.toList());

        //所有条件都为空时视为异常,返回false.
        if (emptyConditions.size() == conditionList.size()) {
            return false;
        }
        return true;
    }

}
