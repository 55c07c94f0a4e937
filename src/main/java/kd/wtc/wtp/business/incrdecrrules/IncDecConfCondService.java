/*
 * Builds the display text for increase/decrease rules and checks the syntax of their condition
 * logic. It also manages the result sub-forms embedded in the rule form's "resultaddflex"
 * container. Each sub-form opens under an action id "resultactionid"+n, and the page cache key
 * "resultcache" maps those ids to page ids. openResultPage appends one entry, moveData rebuilds
 * every entry with renumbered ids, and resultShow(IFormView) reads the cached pages back. The
 * constructor runs initComboData, which loads combo labels from entity metadata into per-instance
 * maps, and resultShow(DynamicObject) reads its labels from those maps.
 */
package kd.wtc.wtp.business.incrdecrrules;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;
import kd.wtc.wtp.utils.WTCSheetUtil;

/**
 * 增减规则条件与结果的展示及逻辑校验服务
 */
public class IncDecConfCondService implements IncDecConfigConstants {
    private final static Log logger = LogFactory.getLog(IncDecConfCondService.class);
    /**
     * Each map links a combo field's stored value to its display name in the locale current when
     * initComboData last ran; a value missing from a map yields null in the text built from it.
     */
    private Map<String, String> serialPeriodMap;
    private Map<String, String> dayTypeMap;
    private Map<String, String> shiftTypeMap;
    private Map<String, String> inDecrRelMap;
    private Map<String, String> triggerCompMap;
    private Map<String, String> triggerSignMap;
    private Map<String, String> unitMap;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, which loads the combo maps
     * for that shared instance; the public constructor still lets callers make separate instances
     * with their own maps.
     */
    private static class InstanceHolder {
        private static final IncDecConfCondService INSTANCE = new IncDecConfCondService();
    }

    public static IncDecConfCondService getInstance() {
        return IncDecConfCondService.InstanceHolder.INSTANCE;
    }

    public IncDecConfCondService() {
        initComboData();
    }

    /**
     * 结果弹窗
     *
     * @param resultMap 结果
     */
    public void openResultPage(IFormView view, boolean isFirst, IFormPlugin plugin, Map<String, Object> resultMap) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        // createorg is required; without it an error is shown and no sub-form is opened or cached.
        if (HRObjectUtils.isEmpty(createOrg)) {
            view.showErrorNotification(IncDecConfKDStringHelper.createOrg());
            return;
        }
        map.put("createorg", String.valueOf(createOrg.getLong("id")));
        map.put("triggertype", dataEntity.getString("triggertype"));
        boolean isPriod = HRStringUtils.equals("D", dataEntity.getString("triggertype"));
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get("resultcache", Map.class);
        if (regularTimeCache == null) {
            regularTimeCache = Maps.newHashMapWithExpectedSize(1);
        }
        // The new index is the current number of cached results, so with two cached results the
        // new one is resultactionid2; ids stay 0..n-1 only while entries are added this way or
        // rebuilt by moveData.
        String actionId = "resultactionid" + regularTimeCache.size();
        if (resultMap != null) {
            map.put("data", resultMap);
        }
        boolean isSpecial = false;
        // Only the first result gets the "new" marker, and its slot is flagged special unless the
        // trigger type is "D".
        if (isFirst) {
            isSpecial = !isPriod;
            map.put("new", "new");
        }
        // The flex slot named actionId is created first so that showForm can open the sub-form
        // inside it.
        IncDecConfCommonService.getInstance().dynamicFlex(actionId, view, regularTimeCache.size(), "resultaddflex", isSpecial);
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, "wtp_incdecresult", new CloseCallBack(plugin, actionId),
                map, view.getFormShowParameter().getStatus());
        view.showForm(parameter);
        view.updateView("resultaddflex");
        // The page id is stored under its action id, and the map is put back so that the page
        // cache holds the new entry.
        regularTimeCache.put(actionId, parameter.getPageId());
        pageCache.put("resultcache", regularTimeCache);
    }


    /**
     * 移动数据，带删除结果带复制
     *
     * @param copyActionId 复制的actionId
     */
    public void moveData(IFormView view, String copyActionId, IFormPlugin plugin) {
        // The index is the numeric suffix after "resultactionid", so "resultactionid2" gives 2; a
        // non-numeric suffix makes parseInt throw NumberFormatException.
        String copyIndexStr = copyActionId.substring("resultactionid".length());
        int copyIndex = Integer.parseInt(copyIndexStr);

        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get("resultcache", Map.class);
        if (regularTimeCache == null) {
            regularTimeCache = Maps.newHashMapWithExpectedSize(1);
        }
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        // One extra slot of capacity for the duplicated entry.
        List<HashMap<String, Object>> list = Lists.newArrayListWithExpectedSize(regularTimeCache.size() + 1);

        // Walks ids 0..size-1, relying on contiguous numbering, and snapshots each sub-form's item
        // id, relation and value into a fresh parameter map.
        for (int index = 0; index < regularTimeCache.size(); index++) {
            String actionId = "resultactionid" + index;
            String pageId = regularTimeCache.get(actionId);
            HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(4);
            map.put("createorg", String.valueOf(createOrg.getLong("id")));
            map.put("triggertype", dataEntity.getString("triggertype"));
            // A missing page id or view still adds a map without "data", so that slot reopens
            // empty.
            if (HRStringUtils.isNotEmpty(pageId)) {
                IFormView subView = view.getView(pageId);
                if (subView != null) {
                    Map<String, Object> oldData = new HashMap<>();
                    DynamicObject subDy = subView.getModel().getDataEntity(true);
                    DynamicObject item = subDy.getDynamicObject("resultitem");
                    if (!HRObjectUtils.isEmpty(item)) {
                        oldData.put("resultitem", item.getLong("id"));
                    }
                    oldData.put("resultrel", subDy.get("resultrel"));
                    oldData.put("resultvalue", subDy.get("resultvalue"));
                    map.put("data", oldData);

                    // The copy is added before its source, giving two entries with the same data;
                    // for example, results r0, r1, r2 with copyIndex 1 become r0, r1, r1, r2 and
                    // reopen as ids 0..3.
                    if (index == copyIndex) {
                        HashMap<String, Object> copyMap = Maps.newHashMapWithExpectedSize(4);
                        copyMap.putAll(map);
                        list.add(copyMap);
                    }
                }
            }
            list.add(map);

            // Each old sub-form control is removed from the container, so every result is rebuilt
            // in the loop below.
            Container flexPanel = (Container) view.getControl("resultaddflex");
            flexPanel.deleteControls(new String[]{actionId});
        }
        // The cache is cleared and a new map started because every page id is replaced by the
        // reopened forms.
        pageCache.put("resultcache", null);
        regularTimeCache = Maps.newHashMapWithExpectedSize(1);
        int index = 0;
        // Ids are renumbered from 0 in list order; as in openResultPage, only the entry at index 0
        // is marked "new" and may be special.
        for (HashMap<String, Object> map : list) {
            String actionId = "resultactionid" + index;
            boolean isPriod = HRStringUtils.equals("D", (String) map.get("triggertype"));
            boolean isSpecial = false;
            if (index == 0) {
                isSpecial = !isPriod;
                map.put("new", "new");
            }
            IncDecConfCommonService.getInstance().dynamicFlex(actionId, view, index, "resultaddflex", isSpecial);
            FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, "wtp_incdecresult", new CloseCallBack(plugin, actionId),
                    map, view.getFormShowParameter().getStatus());
            view.showForm(parameter);
            view.updateView("resultaddflex");
            regularTimeCache.put(actionId, parameter.getPageId());
            index++;
        }
        pageCache.put("resultcache", regularTimeCache);
    }


    /**
     * 计算持续时间并格式化为 HH:mm:ss
     */
    public String condShow(int time) {
        // Splits a count of seconds: 3725 gives 1 hour, 2 minutes and 5 seconds, shown as
        // 01:02:05; hours are not capped at 24.
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(getStr(hour)).append(':').append(getStr(minute)).append(':').append(getStr(second));
        return IncDecConfKDStringHelper.condShowOfTime(sb.toString());
    }

    private String getStr(int num) {
        StringBuilder sb = new StringBuilder();
        // Values 0 to 9 get a leading zero; 10 and above are written as they are, so 125 hours
        // stays "125".
        if (num > 9) {
            sb.append(num);
        } else {
            sb.append('0').append(num);
        }
        return sb.toString();
    }

    /**
     * 结果展示格式化国际化
     */
    public String resultShowOfTime(DynamicObject item, String rel, BigDecimal value) {
        String name = item.getString("name");
        String unit = unitTran(item.getString("unit"));
        char empty = ' ';
        // stripTrailingZeros followed by toPlainString drops trailing decimal zeros without using
        // exponent form, so 2.50 becomes "2.5" and 100.00 becomes "100".
        return name + empty + relTran(rel) + empty + value.stripTrailingZeros().toPlainString() + empty + unit;
    }

    /**
     * 增减规则展示
     */
    public String resultShow(DynamicObject dataEntity) {

        DynamicObject curAttItem = dataEntity.getDynamicObject("curattitem");
        DynamicObject triggerItem = dataEntity.getDynamicObject("triggeritem");
        // The trigger sentence is built only when istriggeritem is set; it then needs both
        // curattitem and triggeritem and takes each unit label from unitMap.
        boolean isTriggerItem = dataEntity.getBoolean("istriggeritem");
        String isTriggerItemStr = (!isTriggerItem) ? "" : ResManager.loadKDString("当连续项目值 {0} {1} {2}时，则 {3} {4} {5} {6}。", "IncDecConfCondService_0", "wtc-wtp-business", triggerCompMap.get(dataEntity.getString("triggercomp")),
                dataEntity.getInt("triggerval"),
                unitMap.get(curAttItem.getString("unit")),
                triggerItem.getString("name"),
                triggerSignMap.get(dataEntity.getString("triggersign")),
                dataEntity.getBigDecimal("triggerresult"),
                unitMap.get(triggerItem.getString("unit"))
        );
        String dayType = dataEntity.getString("daytype");
        String shiftType = dataEntity.getString("shifttype");
        // Day type "D" and shift type "0" add nothing; any other value is appended as " / label"
        // inside the brackets after the serial-period label.
        String dayTypeStr = "D".equals(dayType) ? "" : " / " + dayTypeMap.get(dayType);
        String shiftTypeStr = "0".equals(shiftType) ? "" : " / " + shiftTypeMap.get(shiftType);
        return ResManager.loadKDString("连续增减：{0} {1} {2} {3}。{4}（{5}{6}）", "IncDecConfCondService_1", "wtc-wtp-business",
                curAttItem.getString("name"),
                inDecrRelMap.get(dataEntity.getString("indecrrel")),
                dataEntity.getBigDecimal("indecrvalue"),
                unitMap.get(curAttItem.getString("unit")),
                isTriggerItemStr,
                serialPeriodMap.get(dataEntity.getString("serialperiod")),
                dayTypeStr + shiftTypeStr
        );
    }


    /**
     * An empty or unrecognised unit code gives an empty string, so the text simply ends with a
     * space.
     */
    private String unitTran(String unit) {
        String itemUnitStr = "";
        if (HRStringUtils.isEmpty(unit)) {
            return itemUnitStr;
        }
        switch (unit) {
            case "day":
                itemUnitStr = IncDecConfKDStringHelper.day();
                break;
            case "hour":
                itemUnitStr = IncDecConfKDStringHelper.hour();
                break;
            case "minute":
                itemUnitStr = IncDecConfKDStringHelper.minute();
                break;
            case "second":
                itemUnitStr = IncDecConfKDStringHelper.second();
                break;
            case "time":
                itemUnitStr = IncDecConfKDStringHelper.time();
                break;
        }
        return itemUnitStr;
    }

    /**
     * "C" maps to reset and "B" to reduce; any other value, including null, is shown as add.
     */
    private String relTran(String rel) {
        String relStr;
        if (HRStringUtils.equals("C", rel)) {
            relStr = IncDecConfKDStringHelper.reSet();
        } else if (HRStringUtils.equals("B", rel)) {
            relStr = IncDecConfKDStringHelper.reduce();
        } else {
            relStr = IncDecConfKDStringHelper.add();
        }
        return relStr;
    }

    /**
     * 结果展示
     */
    public String resultShow(IFormView view) {
        // Page ids whose view no longer exists are skipped; a result without an item still adds an
        // empty segment to the full-width-semicolon join.
        List<String> cacheList = IncDecConfCommonService.getInstance().getCacheList(view, "resultcache");

        List<String> resultList = Lists.newArrayListWithCapacity(cacheList.size());
        for (String pageId : cacheList) {
            IFormView subView = view.getView(pageId);
            if (subView != null) {
                DynamicObject result = subView.getModel().getDataEntity();
                resultList.add(getOneResultStr(result));
            }
        }
        return String.join("；", resultList);

    }

    public String getOneResultStr(DynamicObject result) {
        DynamicObject resultItem = result.getDynamicObject("resultitem");
        // A result without an item contributes an empty string rather than failing on the missing
        // item.
        if (HRObjectUtils.isEmpty(resultItem)) {
            return "";
        }
        String rel = result.getString("resultrel");
        String relStr = relTran(rel);
        String unit = unitTran(result.getDynamicObject("resultitem").getString("unit"));
        char empty = ' ';
        return result.getDynamicObject("resultitem").getString("name") + empty + relStr + empty + result.getBigDecimal("resultvalue").stripTrailingZeros().toPlainString() + empty + unit;
    }

    /**
     * 格式化出中文显示
     *
     * @param limitCollect
     * @param logicStr
     * @return String
     */
    public String condShow(DynamicObjectCollection limitCollect, String logicStr, String logicType) {

        // For logic type "2", full-width brackets become braces before the limit numbers are
        // replaced.
        if (HRStringUtils.equals("2", logicType)) {
            logicStr = logicStr.replace('（', '{');
            logicStr = logicStr.replace('）', '}');
        }

        char empty = ' ';

        // Every occurrence of a row's limit number is replaced by "items relation value unit";
        // rows without attendance items keep their number, and the unit is taken from the first
        // item only.
        for (DynamicObject dy : limitCollect) {
            String itemStr = itemStr(dy.getDynamicObjectCollection("condattitem"));
            // 映射
            String rel = tranRel(dy.getString("condrel"));
            BigDecimal value = dy.getBigDecimal("condvalue");
            DynamicObjectCollection condAttItem = dy.getDynamicObjectCollection("condattitem");
            if (WTCCollections.isNotEmpty(condAttItem)) {
                String unit = condAttItem.get(0).getString("fbasedataid.unit");
                logicStr = logicStr.replace(dy.getString("limitno"), itemStr + empty + rel + empty + value.stripTrailingZeros().toPlainString() + empty + unitTran(unit));
            }
        }
        return logicStr;
    }

    /**
     * Shows >=, <= and == as single symbols; any other relation passes through unchanged.
     */
    private String tranRel(String rel) {
        if (HRStringUtils.equals(">=", rel)) {
            return "≥";
        } else if (HRStringUtils.equals("<=", rel)) {
            return "≤";
        }
        if (HRStringUtils.equals("==", rel)) {
            return "=";
        }
        return rel;
    }

    private String itemStr(DynamicObjectCollection condItem) {
        List<String> collect = condItem.stream().map(dd -> dd.getString("fbasedataid.name")).collect(Collectors.toList());
        // A single item is shown bare; several are joined with " + " inside full-width brackets,
        // so A and B give "（A + B）".
        if (collect.size() == 1) {
            return collect.get(0);
        }
        return String.format(Locale.ROOT, "（%s）", String.join(" + ", collect));
    }


    /**
     * 逻辑校验
     *
     * @param view
     * @param limitCollect
     * @param logicStr
     * @return 是否有效
     */
    public boolean isValidCondition(IFormView view, DynamicObjectCollection limitCollect, String logicStr) {
        // The localized text is normalised first, so both checks below see ASCII brackets and the
        // words and/or.
        String expressStr = parseToCulCondition(logicStr);
        String pattern = "^\\(*T[0-9]+\\)*((and|or)\\(*T[0-9]+\\)*)*$";
        // Shape check on the string with spaces removed: T-numbers with optional brackets, joined
        // by and/or; for example, "(T01andT02)orT03" passes.
        if (!Pattern.matches(pattern, expressStr.replaceAll(" ", ""))) {
            view.showTipNotification(IncDecConfKDStringHelper.condError());
            return false;
        }

        // Token checks split on single spaces, so a bracket counts only as a token of its own; a
        // token such as "(T01" is not "(" and fails the name check below.
        String[] str = expressStr.split(" ");
        int leftBracket = 0;
        int rightBracket = 0;
        Set<String> expressNameSet = limitCollect.stream()
                .map(row -> row.getString("limitno"))
                .collect(Collectors.toSet());

        for (int i = 0; i < str.length; i++) {
            if (StringUtils.isEmpty(str[i])) {
                continue;
            }
            if ("(".equals(str[i])) {
                leftBracket++;
            } else if (")".equals(str[i])) {
                rightBracket++;
            } else if (!"and".equals(str[i]) && !"or".equals(str[i])) {
                // A name needs T plus at least two digits, such as T01, and must equal some row's
                // limitno; the shape regex accepts T1, but it is rejected here.
                if (!Pattern.matches("^T\\d{2,}$", str[i])) {
                    view.showTipNotification(IncDecConfKDStringHelper.notEff(str[i]));
                    return false;
                }
                if (!expressNameSet.contains(str[i])) {
                    view.showTipNotification(IncDecConfKDStringHelper.notCond(str[i]));
                    return false;
                }
            }
        }
        // Only the bracket counts are compared, not the order of the brackets.
        if (leftBracket != rightBracket) {
            view.showTipNotification(IncDecConfKDStringHelper.notMatch());
            return false;
        }
        return true;
    }

    /**
     * 将本地化的逻辑表达式转为可解析的表达式
     *
     * @param condition 表达式
     * @return 表达式
     */
    private String parseToCulCondition(String condition) {
        // Full-width brackets, the localized or/and words and non-breaking spaces are mapped to
        // the plain forms that isValidCondition parses.
        return condition.replaceAll("（", "\\(").replaceAll("）", ")")
                .replaceAll(IncDecConfKDStringHelper.or(), "or").replaceAll(IncDecConfKDStringHelper.and(), "and")
                .replaceAll("\u00a0", " ");
    }


    /**
     * 从元数据缓存读取下拉选项的值与名称
     */
    private Map<String, String> getComboNames(String formId, String comboKey) {
        // The field is cast to ComboProp, so comboKey must name a combo field; for duplicate
        // values the first label is kept, and each label is the name in the current locale.
        return ((ComboProp) EntityMetadataCache.getDataEntityType(formId).getFields().get(comboKey)).getComboItems()
                .stream().collect(Collectors.toMap(ValueMapItem::getValue, item -> item.getName().getLocaleValue(), (v1, v2) -> v1));
    }

    /**
     * 初始化下拉框数据
     */
    public final void initComboData() {
        // Runs from the constructor and again before each rendering run of the rule entries
        // (IncDecConfService#replaceResultStrAndCondStr), so the labels follow that run's locale.
        serialPeriodMap = getComboNames("wtp_incdeccond", "serialperiod");
        dayTypeMap = getComboNames("wtp_incdeccond", "daytype");
        shiftTypeMap = getComboNames("wtp_incdeccond", "shifttype");
        // 处理结果
        inDecrRelMap = getComboNames("wtp_incdeccond", "indecrrel");
        // 触发条件
        triggerCompMap = getComboNames("wtp_incdeccond", "triggercomp");
        triggerSignMap = getComboNames("wtp_incdeccond", "triggersign");
        // Unit labels come from the wtbd_attitem form, unlike the other maps, which read
        // wtp_incdeccond.
        unitMap = getComboNames("wtbd_attitem", "unit");
    }

}
