/*
 * Supplies the localized texts for exception-rule setup in attendance: validation error messages,
 * condition and unit words, and templates that render rules and their results. Each method is
 * static and stateless. Each one returns the text for one fixed resource key in the
 * wtc-wtp-business project, except businessTravelStr, which reads its name from
 * BillTypeEnum.EVECTIONBILL. Templates with %s or %1$s placeholders come back unfilled, so callers
 * must format them. showRuleNotMaxValue is the only method that hands its arguments to the lookup
 * itself.
 */
package kd.wtc.wtp.business.ex.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

public class ExKDStringHelper {
    /**
     * Resource project passed to every ResManager lookup here; changing it points every key below
     * at a different project's resource set.
     */
    private static final String WTC_WTP_BUSINESS = "wtc-wtp-business";

    /**
     * The private constructor throws, so the class cannot be instantiated even by reflection; all
     * access goes through the static methods.
     */
    private ExKDStringHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 起算时长为零校验
     */
    public static String curValueCheck() {
        // Each lookup passes the Chinese default text, its key, the project and an empty argument
        // array, so no substitution is applied to the returned text.
        return ResManager.loadKDString("起算时长必须大于0", "ExKDStringHelper_0", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 重复配置错误
     */
    public static String repeatCard() {
        return ResManager.loadKDString("请注意，同一上班时段不可重复配置，请进行修改。",
                "ExKDStringHelper_1", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 包含考项校验
     */
    public static String repeatExAtt() {
        return ResManager.loadKDString("此记录中所包含的考勤项目已标记为其它异常类型，此设置无效。",
                "ExKDStringHelper_2", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 适用规则中存在冲突的配置，相同异常类型的配置在日期类型中存在重叠。
     */
    public static String repeatExDate() {
        return ResManager.loadKDString("适用规则中存在冲突的配置，相同异常类型的配置在日期类型中存在重叠。",
                "ExKDStringHelper_3", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 相同的转化来源，不允许起算值与最大值存在重合部分。
     */
    public static String repeatValue() {
        return ResManager.loadKDString("相同的转化来源，不允许起算值与最大值存在重合部分。",
                "ExKDStringHelper_4", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 请重新选择，起算值应小于最大值。
     */
    public static String compareValue() {
        return ResManager.loadKDString("请重新选择，起算值应小于最大值。",
                "ExKDStringHelper_5", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 选择的多个转化来源考勤项目单位不一致。
     */
    public static String unitError() {
        return ResManager.loadKDString("选择的多个转化来源考勤项目单位不一致。",
                "ExKDStringHelper_6", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String exConfigListError() {
        return ResManager.loadKDString("按要求填写“异常配置列表”。", "ExKDStringHelper_7",
                WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * The text describes the non-stepped mode, where one row with the 'unlimited' condition blocks
     * any further rows; unLimitStr returns that 'unlimited' label.
     */
    public static String conditionPareError() {
        return ResManager.loadKDString("非阶梯式下已存在一条“不限”的设置，不允许再添加其它设置。",
                "ExKDStringHelper_8", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String noConditionError() {
        return ResManager.loadKDString("异常项目设置中规则存在时长区间重合。",
                "ExKDStringHelper_9", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String conditionError() {
        return ResManager.loadKDString("异常项目设置中条件为“不限”的规则与其它规则存在时长区间重合。",
                "ExKDStringHelper_10", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String oneDataError() {
        return ResManager.loadKDString("非阶梯式时，无条件场景下，异常项目设置只能有一条数据。",
                "ExKDStringHelper_11", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String oneDataWithConditionError() {
        return ResManager.loadKDString("非阶梯式下，条件场景下存在“不限”的规则时，异常项目设置只能有一条数据。",
                "ExKDStringHelper_12", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String durationDataError() {
        return ResManager.loadKDString("请按要求填写“指定时长/分钟”。",
                "ExKDStringHelper_13", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String configTypeError() {
        return ResManager.loadKDString("配置方式为异常类型，则“异常类型”为必填项。",
                "ExKDStringHelper_14", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String configTypeOfAttError() {
        return ResManager.loadKDString("配置方式为考勤项目，则“考勤项目”为必填项。",
                "ExKDStringHelper_15", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String configSetEqualError() {
        return ResManager.loadKDString("请重新设置限制条件的条件选择，只能选择“等于”。",
                "ExKDStringHelper_16", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * The 'unlimited' condition label comes from the resource set, so its displayed form depends
     * on the current language rather than on a fixed literal.
     */
    public static String unLimitStr() {
        return  ResManager.loadKDString("不限", "ExKDStringHelper_17", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * Unlike every other method, this text comes from the bill type's own name, not from this
     * project's keys, so it changes with BillTypeEnum.EVECTIONBILL.
     */
    public static String businessTravelStr() {
        return BillTypeEnum.EVECTIONBILL.getBillName();
    }

    public static String vacationStr() {
        return  ResManager.loadKDString("休假", "ExKDStringHelper_19", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String conditionCheckError() {
        return ResManager.loadKDString("规则条件不完整，请补充。",
                "ExKDStringHelper_20", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String cardCheckError() {
        return ResManager.loadKDString("应打卡对不能为空。",
                "ExKDStringHelper_21", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String orgItemCheckError() {
        return ResManager.loadKDString("原始时长不能为空。", "ExKDStringHelper_22",
                WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * The %s stays in the result for the caller to fill. For example,
     * String.format(noConditionWithCardError(), "X") puts X where the conflicting item is named.
     */
    public static String noConditionWithCardError() {
        return ResManager.loadKDString("异常项目设置中%s的规则条件存在时长区间重合冲突。",
                "ExKDStringHelper_23", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String conditionWithCardError() {
        return ResManager.loadKDString("异常项目设置中%s条件为“不限”的规则与其它规则存在时长区间重合。",
                "ExKDStringHelper_24", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String resultItemCheckError() {
        return ResManager.loadKDString("结果考勤项目不能为空。",
                "ExKDStringHelper_25", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String fillInError() {
        return ResManager.loadKDString("请填写", "ExKDStringHelper_26", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String cardReError() {
        return ResManager.loadKDString("应打卡对不能重复。",
                "ExKDStringHelper_27", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 阶梯规则展示
     * %1$s %2$s %3$s %4$s，且 %5$s %6$s %7$s
     * @return 规则文案
     */
    public static String getStepRuleStr() {
        // The template has seven positional slots: four before "，且" and three after it.
        // String.format(getStepRuleStr(), "a","b","c","d","e","f","g") gives "a b c d，且 e f g".
        // Passing fewer than seven arguments makes String.format throw
        // MissingFormatArgumentException.
        return ResManager.loadKDString("%1$s %2$s %3$s %4$s，且 %5$s %6$s %7$s",
                "ExKDStringHelper_64", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 大于等于
     * @return 条件
     */
    public static String getGreaterEqualStr() {
        // The four comparison words (greater-or-equal, greater, less, less-or-equal) are meant to
        // fill the operator slots of the rule templates.
        return  ResManager.loadKDString("大于等于", "ExKDStringHelper_29", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 大于
     * @return 条件
     */
    public static String getGreaterStr() {
        return  ResManager.loadKDString("大于", "ExKDStringHelper_30", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 小于
     * @return 条件
     */
    public static String getLessStr() {
        return  ResManager.loadKDString("小于", "ExKDStringHelper_31", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 小于等于
     * @return 条件
     */
    public static String getLessEqualStr() {
        return  ResManager.loadKDString("小于等于", "ExKDStringHelper_32", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 分钟
     * @return 单位
     */
    public static String getMinuteStr() {
        // The unit words (minute, second, hour, day) fill the unit slots of the result templates,
        // such as the last slot of getStepResultBStr.
        return  ResManager.loadKDString("分钟", "ExKDStringHelper_33", WTC_WTP_BUSINESS, new Object[0]);
    }

    /**
     * 秒
     * @return 单位
     */
    public static String getSecondStr() {
        return  ResManager.loadKDString("秒", "ExKDStringHelper_34", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String  getRoundFix() {
        // This template has a single %s for the rounding rule name; getRoundFixV2 adds the target
        // item and a duration.
        return  ResManager.loadKDString("按 %s 进行舍入", "ExKDStringHelper_88", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String  getRoundFixV2() {
        // Takes four arguments in order: rounding rule, item, amount, unit.
        // String.format(getRoundFixV2(), "R", "I", 30, getMinuteStr()) gives "按 R 进行舍入，记入 I，时长为 30
        // 分钟".
        return  ResManager.loadKDString("按 %1$s 进行舍入，记入 %2$s，时长为 %3$s %4$s", "ExKDStringHelper_89", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String  getStepResultAStr() {
        // This has the same default text as getNoStepResultNotRoundRuleStr but a different key
        // (_35 vs _38), so the two translations can differ.
        return  ResManager.loadKDString("记入 %s", "ExKDStringHelper_35", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String  getStepResultBStr() {
        // Takes three arguments: item, amount, unit. String.format(getStepResultBStr(), "I", 2,
        // getHourStr()) gives "记入 I，时长为 2 小时".
        return  ResManager.loadKDString("记入 %1$s，时长为 %2$s %3$s", "ExKDStringHelper_65", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String  getNoStepResultStr() {
        // Takes two arguments: the rounding rule first, then the target item.
        return  ResManager.loadKDString("按 %1$s 进行舍入，记入 %2$s", "ExKDStringHelper_66", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String  getNoStepResultNotRoundRuleStr() {
        return  ResManager.loadKDString("记入 %s", "ExKDStringHelper_38", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String conditionDtoError() {
        return ResManager.loadKDString("条件项不完整。", "ExKDStringHelper_39", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String expressTypeError() {
        return ResManager.loadKDString("条件逻辑表达式无法识别。", "ExKDStringHelper_40", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String conditionsError() {
        return ResManager.loadKDString("无法解析条件配置表达式", "ExKDStringHelper_41", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String ruleShowOne() {
        // Takes seven arguments, like getStepRuleStr. The Two variant speaks of the sum of
        // durations, and the Three variant puts 等 after the first slot. Choosing between the three
        // is up to the caller.
        return  ResManager.loadKDString("%1$s 时长%2$s %3$s %4$s，且 %5$s %6$s %7$s",
                "ExKDStringHelper_67", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String ruleShowTwo() {
        return  ResManager.loadKDString("%1$s，时长之和%2$s %3$s %4$s，且 %5$s %6$s %7$s",
                "ExKDStringHelper_68", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String ruleShowThree() {
        return  ResManager.loadKDString("%1$s等，时长之和%2$s %3$s %4$s，且 %5$s %6$s %7$s",
                "ExKDStringHelper_69", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String resultShow() {
        // The four slots are item, the value in parentheses, amount and unit. resultShowNoAppoint
        // keeps only the first two.
        return  ResManager.loadKDString("记入 %1$s（%2$s），时长为 %3$s %4$s",
                "ExKDStringHelper_70", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String resultShowNoAppoint() {
        return  ResManager.loadKDString("记入 %1$s（%2$s）", "ExKDStringHelper_71", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String  getHourStr() {
        return  ResManager.loadKDString("小时", "ExKDStringHelper_47", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String  getDayStr() {
        return  ResManager.loadKDString("天", "ExKDStringHelper_48", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String  getAndStr() {
        return  ResManager.loadKDString("并且", "ExKDStringHelper_49", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String  getPerhapsStr() {
        return  ResManager.loadKDString("或者", "ExKDStringHelper_50", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String  getMaxConditionNum() {
        // The limit of 10 conditions appears only in this text; changing the number here changes
        // no check.
        return  ResManager.loadKDString("最大可添加条件数为10条。", "ExKDStringHelper_51", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String checkCurValue() {
        // The bounds in this text and the next two are text only. Editing them does not move any
        // validation limit.
        return  ResManager.loadKDString("起算值数值范围为[0,86400]。", "ExKDStringHelper_52", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String checkMaxValue() {
        return  ResManager.loadKDString("最大值数值范围为[0,86400]，请重新输入。", "ExKDStringHelper_53", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String checkTimeValue() {
        return  ResManager.loadKDString("指定时长数值范围为[0,1440]。", "ExKDStringHelper_54", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String ruleShowOneNotMaxValue() {
        // These NotMaxValue variants end before "，且" and take four arguments instead of seven, for
        // rules without a maximum side.
        return  ResManager.loadKDString("%1$s 时长%2$s %3$s %4$s",
                "ExKDStringHelper_72", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String ruleShowTwoNotMaxValue() {
        return  ResManager.loadKDString("%1$s，时长之和%2$s %3$s %4$s",
                "ExKDStringHelper_73", WTC_WTP_BUSINESS, new Object[0]);
    }
    public static String ruleShowThreeNotMaxValue() {
        return  ResManager.loadKDString("%1$s等，时长之和%2$s %3$s %4$s",
                "ExKDStringHelper_74", WTC_WTP_BUSINESS, new Object[0]);
    }
    
    public static String beSdCheck() {
        return  ResManager.loadKDString("请按要求填写“生效日期”。", "ExKDStringHelper_58", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String schemeDeSdCheck() {
        // Each of these four texts has one %s for the referenced object's name. They differ only
        // in which current object (scheme, processing method, rule, config) it is compared with.
        return  ResManager.loadKDString("“%s”的最早生效日期应早于或等于当前异常方案的生效日期。", "ExKDStringHelper_59", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String processDeSdCheck() {
        return  ResManager.loadKDString("“%s”的最早生效日期应早于或等于当前异常处理方式的生效日期。", "ExKDStringHelper_60", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String ruleDeSdCheck() {
        return  ResManager.loadKDString("“%s”的最早生效日期应早于或等于当前异常规则的生效日期。", "ExKDStringHelper_61", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String configDeSdCheck() {
        return  ResManager.loadKDString("“%s”的最早生效日期应早于或等于当前异常配置的生效日期。", "ExKDStringHelper_62", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String orgItemCheck() {
        // Uses key _22 and the same default text as orgItemCheckError, so both methods return the
        // same string.
        return  ResManager.loadKDString("原始时长不能为空。", "ExKDStringHelper_22", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String entryCheck() {
        return  ResManager.loadKDString("请填写“异常项目设置分录”。", "ExKDStringHelper_63", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String maxValueCheck() {
        return  ResManager.loadKDString("最大值不能为0。", "ExKDStringHelper_75", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String checkDayTimeValue() {
        // The day range is open at zero, so a value must be above 0 and at most 1. The hour range
        // [1,24] and the minute range [1,1440] are closed.
        return  ResManager.loadKDString("单位为天时，指定时长数值范围为(0，1]。", "ExKDStringHelper_81", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String checkHourTimeValue() {
        return  ResManager.loadKDString("单位为小时时，指定时长数值范围为[1,24]。", "ExKDStringHelper_82", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String checkMinuteTimeValue() {
        return  ResManager.loadKDString("单位为分钟时，指定时长数值范围为[1,1440]。", "ExKDStringHelper_83", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String appointError() {
        return  ResManager.loadKDString("请按要求填写“指定时长”。", "ExKDStringHelper_76", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String oriItem() {
        return  ResManager.loadKDString("请先录入“原始时长”考勤项目。", "ExKDStringHelper_77", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String showRuleNotMaxValue(String item, String re, int curValue, String unit) {
        // The only method whose arguments go to loadKDString. The template uses {0}–{3}
        // placeholders, not %s, and they are filled in the order item, re, curValue, unit. ("I",
        // getGreaterStr(), 30, getMinuteStr()) yields "I 大于 30 分钟".
        return  ResManager.loadKDString("{0} {1} {2} {3}", "ExKDStringHelper_78", WTC_WTP_BUSINESS, item, re, curValue, unit);
    }

    public static String sceneConditionDtoError() {
        // Ends with a full-width colon, so the text reads as a label in front of further text;
        // limitConditionDtoError works the same way.
        return  ResManager.loadKDString("场景：", "ExKDStringHelper_79", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String limitConditionDtoError() {
        return  ResManager.loadKDString("限定条件：", "ExKDStringHelper_80", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String gradeError() {
        // This is the general form of the message; the next three name the field where the
        // equal-to-or-subordinate operator was chosen: date range, limit condition, or scene.
        return  ResManager.loadKDString("暂不支持“等于/...的下级”，请重新选择其他选项。", "ExKDStringHelper_84", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String gradeDateError() {
        return  ResManager.loadKDString("计算日期范围暂不支持“等于/...的下级”，请选择其他选项。", "ExKDStringHelper_85", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String gradeLimitError() {
        return  ResManager.loadKDString("限定条件暂不支持“等于/...的下级”，请选择其他选项。", "ExKDStringHelper_86", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String gradeSceneError() {
        return  ResManager.loadKDString("场景暂不支持“等于/...的下级”，请选择其他选项。", "ExKDStringHelper_87", WTC_WTP_BUSINESS, new Object[0]);
    }

    public static String hasSameAttitem() {
        // This text rejects a result attendance item that matches the exception source item.
        return  ResManager.loadKDString("结果考勤项目不能与异常来源项目相同。", "ExKDStringHelper_90", WTC_WTP_BUSINESS, new Object[0]);
    }
}
