/*
 * Supplies the localized messages, unit names, day-type labels and sentence templates used by the
 * increment/decrement configuration rules, each built by one static call to
 * ResManager.loadKDString. Every method passes a Chinese default text, a resource key of the form
 * IncDecConfKDStringHelper_n and the project "wtc-wtp-business", so the key and project select the
 * translated text at run time. Methods with parameters fill the numbered placeholders {0}, {1}… in
 * argument order. Renaming a key or the project detaches the method from any translations already
 * stored under it.
 */
package kd.wtc.wtp.business.incrdecrrules;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;

/**
 * 本类用于翻译
 */
public class IncDecConfKDStringHelper {

    /**
     * Validation message saying the creating organization must not be empty.
     */
    public static String createOrg() {
        return ResManager.loadKDString("“创建组织”不能为空。", "IncDecConfKDStringHelper_0", "wtc-wtp-business");
    }

    /**
     * Asks the user to fill in the effective date as required.
     */
    public static String bsed() {
        return ResManager.loadKDString("请按要求填写“生效日期”。", "IncDecConfKDStringHelper_1", "wtc-wtp-business");
    }

    /**
     * Rejects combining a configuration that has "continuous judgment" turned on with a
     * calculation date range.
     */
    public static String dateRange() {
        return ResManager.loadKDString("已开启“连续判断”参数的增减配置，不允许与计算日期范围同时使用。", "IncDecConfKDStringHelper_2", "wtc-wtp-business");
    }

    /**
     * The limit of 100 exists only in this text and nothing here enforces it, so changing the real
     * limit elsewhere also means changing this default text and its translations.
     */
    public static String hundredMax() {
        return ResManager.loadKDString("新增失败，已超过上限数（100条）。", "IncDecConfKDStringHelper_3", "wtc-wtp-business");
    }

    /**
     * Add-failure message naming a limit of 10 rows; as with hundredMax, the number lives only in
     * the text.
     */
    public static String condMax() {
        return ResManager.loadKDString("新增失败，已超过上限数（10条）。", "IncDecConfKDStringHelper_4", "wtc-wtp-business");
    }

    /**
     * Says the result limit of 10 has been exceeded; this count is also text only.
     */
    public static String resultMax() {
        return ResManager.loadKDString("已超过结果上限数（10条）。", "IncDecConfKDStringHelper_5", "wtc-wtp-business");
    }

    public static String setResult() {
        return ResManager.loadKDString("请设置结果。", "IncDecConfKDStringHelper_6", "wtc-wtp-business");
    }

    public static String regularTime() {
        return ResManager.loadKDString("“固定时点”不能为空。", "IncDecConfKDStringHelper_7", "wtc-wtp-business");
    }

    /**
     * Message capping the selection at 5 attendance items.
     */
    public static String maxItem() {
        return ResManager.loadKDString("最多选择5个考勤项目。", "IncDecConfKDStringHelper_8", "wtc-wtp-business");
    }

    /**
     * Requires the selected attendance items to share one unit.
     */
    public static String sameUnit() {
        return ResManager.loadKDString("考勤项目单位需保持一致。", "IncDecConfKDStringHelper_9", "wtc-wtp-business");
    }


    /**
     * Day-type label "working day"; together with rest, va and natural it gives the rest-day,
     * holiday and natural-day labels.
     */
    public static String workDay() {
        return ResManager.loadKDString("工作日", "IncDecConfKDStringHelper_10", "wtc-wtp-business");
    }

    public static String rest() {
        return ResManager.loadKDString("休息日", "IncDecConfKDStringHelper_11", "wtc-wtp-business");
    }

    public static String va() {
        return ResManager.loadKDString("节假日", "IncDecConfKDStringHelper_12", "wtc-wtp-business");
    }

    public static String natural() {
        return ResManager.loadKDString("自然日", "IncDecConfKDStringHelper_13", "wtc-wtp-business");
    }

    /**
     * Prefix text meaning "reset to", followed by whatever the caller appends.
     */
    public static String reSet() {
        return ResManager.loadKDString("重置为", "IncDecConfKDStringHelper_14", "wtc-wtp-business");
    }

    /**
     * Builds "{0} equals the previous day's {1} {2} {3} {4}. ({5}, applies when {6})" with the
     * arguments in order, so dayType fills {6}; for example curItem "X", bItem "Y", rel add(),
     * value "2" and unit day() give "X 等于 前一天 Y 增加 2 天。（…）".
     */
    public static String allShiftType(String curItem, String bItem, String rel, String value, String unit, String serialPeriodStr, String dayType) {
        return ResManager.loadKDString("{0} 等于 前一天 {1} {2} {3} {4}。（{5}，适用 {6} 时）", "IncDecConfKDStringHelper_15", "wtc-wtp-business", curItem, bItem, rel, value, unit, serialPeriodStr, dayType);
    }

    /**
     * Same sentence with one more clause: shiftTypeStr fills {6} and dayType moves to {7}, so
     * callers must pass these two in exactly this order.
     */
    public static String shiftType(String curItem, String bItem, String rel, String value, String unit, String serialPeriodStr, String shiftTypeStr, String dayType) {
        return ResManager.loadKDString("{0} 等于 前一天 {1} {2} {3} {4}。（{5}，适用 {6} 且为 {7} 时）", "IncDecConfKDStringHelper_16", "wtc-wtp-business", curItem, bItem, rel, value, unit, serialPeriodStr, shiftTypeStr, dayType);
    }

    /**
     * Requires at least one condition row.
     */
    public static String cond() {
        return ResManager.loadKDString("请增加至少1行条件分录。", "IncDecConfKDStringHelper_17", "wtc-wtp-business");
    }

    /**
     * Required-field messages for a condition row's attendance item, relation and value; curItem
     * and bItem below cover the continuous item and the previous-day item.
     */
    public static String item() {
        return ResManager.loadKDString("“考勤项目”不能为空。", "IncDecConfKDStringHelper_18", "wtc-wtp-business");
    }

    public static String rel() {
        return ResManager.loadKDString("“关系”不能为空。", "IncDecConfKDStringHelper_19", "wtc-wtp-business");
    }

    public static String value() {
        return ResManager.loadKDString("“值”不能为空。", "IncDecConfKDStringHelper_20", "wtc-wtp-business");
    }

    public static String curItem() {
        return ResManager.loadKDString("“连续项目”不能为空。", "IncDecConfKDStringHelper_21", "wtc-wtp-business");
    }

    public static String bItem() {
        return ResManager.loadKDString("“（前一天）考勤项目”不能为空。", "IncDecConfKDStringHelper_22", "wtc-wtp-business");
    }

    /**
     * States the allowed continuous increment range: greater than 0 and at most 9999999999.99; the
     * bounds appear only in the text.
     */
    public static String incValue() {
        return ResManager.loadKDString("“连续增减值”允许调整的范围为(0,9999999999.99]。", "IncDecConfKDStringHelper_23", "wtc-wtp-business");
    }

    /**
     * The trigger value fills {0} and the continuous value fills {1}; the message says the trigger
     * must be greater than or equal to the continuous value.
     */
    public static String triggerVal(int triggerVal, BigDecimal inDecrValue) {
        return ResManager.loadKDString("触发值“{0}”需要大于等于连续值“{1}”。", "IncDecConfKDStringHelper_75", "wtc-wtp-business", triggerVal, inDecrValue);
    }

    public static String result() {
        return ResManager.loadKDString("结果不能为空。", "IncDecConfKDStringHelper_24", "wtc-wtp-business");
    }

    public static String resultItem() {
        return ResManager.loadKDString("“结果考勤项目”不能为空。", "IncDecConfKDStringHelper_25", "wtc-wtp-business");
    }

    /**
     * Unit labels for day, hour, minute and second, followed by the count label "times".
     */
    public static String day() {
        return ResManager.loadKDString("天", "IncDecConfKDStringHelper_26", "wtc-wtp-business");
    }

    public static String hour() {
        return ResManager.loadKDString("小时", "IncDecConfKDStringHelper_27", "wtc-wtp-business");
    }

    public static String minute() {
        return ResManager.loadKDString("分钟", "IncDecConfKDStringHelper_28", "wtc-wtp-business");
    }

    public static String second() {
        return ResManager.loadKDString("秒", "IncDecConfKDStringHelper_29", "wtc-wtp-business");
    }

    public static String time() {
        return ResManager.loadKDString("次", "IncDecConfKDStringHelper_30", "wtc-wtp-business");
    }

    /**
     * Connective words "or" and "and" for writing condition logic expressions out as text.
     */
    public static String or() {
        return ResManager.loadKDString("或者", "IncDecConfKDStringHelper_31", "wtc-wtp-business");
    }

    public static String and() {
        return ResManager.loadKDString("并且", "IncDecConfKDStringHelper_32", "wtc-wtp-business");
    }

    /**
     * Messages for a faulty condition logic expression: a general error, notCond for a condition
     * that does not exist, notEff for an invalid character, and notMatch for an unequal number of
     * brackets.
     */
    public static String condError() {
        return ResManager.loadKDString("条件逻辑表达式配置错误。", "IncDecConfKDStringHelper_33", "wtc-wtp-business");
    }

    public static String notCond(String condition) {
        return ResManager.loadKDString("没有条件{0}。", "IncDecConfKDStringHelper_34", "wtc-wtp-business", condition);
    }

    public static String notEff(String character) {
        return ResManager.loadKDString("条件逻辑表达式中存在无效字符{0}。", "IncDecConfKDStringHelper_35", "wtc-wtp-business", character);
    }

    public static String notMatch() {
        return ResManager.loadKDString("条件逻辑表达式的括号数量不匹配。", "IncDecConfKDStringHelper_36", "wtc-wtp-business");
    }

    public static String emptyEntry() {
        return ResManager.loadKDString("增减配置，分录表至少须有一条数据。", "IncDecConfKDStringHelper_37", "wtc-wtp-business");
    }

    public static String empty() {
        return ResManager.loadKDString("无", "IncDecConfKDStringHelper_38", "wtc-wtp-business");
    }

    /**
     * Condition text saying the day's punch period contains the given time.
     */
    public static String condShowOfTime(String time) {
        return ResManager.loadKDString("当天打卡时段包含 {0}", "IncDecConfKDStringHelper_39", "wtc-wtp-business", time);
    }

    /**
     * The named attendance item's effective date must be on or before the current data's effective
     * date.
     */
    public static String itemBsEd(String name) {
        return ResManager.loadKDString("考勤项目“{0}”的生效日期应早于或等于当前数据生效日期。", "IncDecConfKDStringHelper_40", "wtc-wtp-business", name);
    }

    /**
     * Ends in a colon, so callers append the range detail after it.
     */
    public static String rangeDateError() {
        return ResManager.loadKDString("计算日期范围：", "IncDecConfKDStringHelper_41", "wtc-wtp-business");
    }

    /**
     * Warns that the configuration holds continuous increment/decrement settings, so a change may
     * miscalculate some dates, and suggests adding a new configuration.
     */
    public static String haveRefRule() {
        return ResManager.loadKDString("当前配置包含连续增减设置，变更操作可能导致部分日期计算结果不正确。建议新增一个配置。", "IncDecConfKDStringHelper_42", "wtc-wtp-business");
    }

    /**
     * Texts on whether continuity may cross attendance periods: serialPeriodOne allows it and
     * serialPeriodZero does not.
     */
    public static String serialPeriodOne() {
        return ResManager.loadKDString("允许跨考勤期间。", "IncDecConfKDStringHelper_43", "wtc-wtp-business");
    }

    public static String serialPeriodZero() {
        return ResManager.loadKDString("不允许跨考勤期间", "IncDecConfKDStringHelper_44", "wtc-wtp-business");
    }

    /**
     * Labels for OFF shifts and non-OFF shifts.
     */
    public static String off() {
        return ResManager.loadKDString("OFF班", "IncDecConfKDStringHelper_45", "wtc-wtp-business");
    }

    public static String noOff() {
        return ResManager.loadKDString("非OFF班", "IncDecConfKDStringHelper_46", "wtc-wtp-business");
    }

    /**
     * Labels meaning "decrease" and "increase".
     */
    public static String reduce() {
        return ResManager.loadKDString("减少", "IncDecConfKDStringHelper_47", "wtc-wtp-business");
    }

    public static String add() {
        return ResManager.loadKDString("增加", "IncDecConfKDStringHelper_48", "wtc-wtp-business");
    }
}
