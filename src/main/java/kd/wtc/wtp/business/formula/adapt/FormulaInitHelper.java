/*
 * Builds the in-memory formula model from stored configuration: formula definitions, their result
 * items, the calculation items they read, and the custom functions they call. initFormula runs
 * first. It reads the formula rows and collects every dependency unique code into needInitMap
 * under the keys "resultItemUnicodeSet", "calItemUnicodeSet" and "functionUnicodeSet". Those sets
 * have the parameter types of initResultItem, initCalItem and initFunction, which load the
 * matching rows and return maps keyed by id or unique code. The only shared state is the set of
 * static query helpers and the configured numeric defaults.
 */
package kd.wtc.wtp.business.formula.adapt;

import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;
import kd.wtc.wtp.common.formula.AttCalItem;
import kd.wtc.wtp.common.formula.AttFormula;
import kd.wtc.wtp.common.formula.AttFunction;
import kd.wtc.wtp.common.formula.AttResultItem;

/**
 * @class: FormulaInitHelper
 * @desc: 公式函数初始化
 */
public class FormulaInitHelper {
    /**
     * Each helper is bound to one entity name and is reused across calls. Each method only issues
     * "id in" or "uniquecode in" queries through them.
     */
    private static final HRBaseServiceHelper FORMULASET_HELPER = new HRBaseServiceHelper("wtp_formulaset");
    private static final HRBaseServiceHelper ITEM_HELPER = new HRBaseServiceHelper("wtbd_scenefieldcfg");
    private static final HRBaseServiceHelper ATTITEM_HELPER = new HRBaseServiceHelper("wtbd_attitem");
    private static final HRBaseServiceHelper CONSTPARAM_HELPER = new HRBaseServiceHelper("wtbd_constparam");
    private static final HRBaseServiceHelper HRCSFUNCTION_HELPER = new HRBaseServiceHelper("hrcs_function");
    /**
     * Numeric length given to every NUM item built here. It is read once, when the class loads,
     * from project parameters and falls back to 19 when unset.
     */
    private static final int DATA_LENGTH = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtp.business.formula.adapt.formulaDataLength",19);
    /**
     * @desc 默认计算小数位数
     */
    private static final int SCALE = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtp.business.formula.adapt.formulaScale",6);


    /**
     * 1.初始化输出项
     */
    public static Map<Long, AttResultItem> initResultItem(Set<Long> resultItemUnicodeSet) {
        // The caller's set is copied before it is used in the "in" filter. Ids with no matching
        // row are simply absent from the returned map.
        Set<Long> resultItemIdSet = new HashSet<>(resultItemUnicodeSet);
        Map<Long, AttResultItem> itemMap = new HashMap<>(16);
        DynamicObject[] attDys = ATTITEM_HELPER.queryOriginalArray("id,name,number,description", new QFilter[]{new QFilter("id", "in", resultItemIdSet)});


        // The unique code is this prefix followed by the row id. For example, id 123456 gives
        // "FM$B$wtbd_attitem$123456", the same form used for attendance-item calculation codes.
        String prefix ="FM$B$wtbd_attitem$";
        for (DynamicObject dy : attDys) {
            AttResultItem item = new AttResultItem();
            // bo : id
            Long id = dy.getLong("id");
            item.setId(id);
            item.setName(dy.getString("name"));
            item.setUniqueCode(prefix + id);
            // Result items are always numeric, with the configured length and scale and half-up
            // rounding. No per-item settings are read.
            item.setDataType(WTCDataTypeEnum.NUM);
            item.setDataLength(DATA_LENGTH);
            item.setScale(SCALE);
            item.setRoundingMode(RoundingMode.HALF_UP);
            itemMap.put(id, item);
        }
        return itemMap;
    }


    /**
     * 2.初始化函数
     */
    public static Map<String, AttFunction> initFunction(Set<String> functionUnicodeSet) {
        // Function codes must be decimal ids. A non-numeric entry makes Long.parseLong throw
        // NumberFormatException before any query runs.
        Set<Long> functionIdSet = functionUnicodeSet.stream()
                .map(Long::parseLong)
                .collect(Collectors.toSet());
        Map<String, AttFunction> itemMap = new HashMap<>(16);
        // importentry is a child collection. Each of its rows contributes one importcode to the
        // function's import set.
        DynamicObject[] attDys = HRCSFUNCTION_HELPER.query("id,name,funcexp,importentry.importcode", new QFilter[]{new QFilter("id", "in", functionIdSet)});
        for (DynamicObject dy : attDys) {
            AttFunction item = new AttFunction();
            item.setName(dy.getString("name"));
            item.setExecuteCode(dy.getString("funcexp"));
            item.setImportPackages(getImportPackages(dy.getDynamicObjectCollection("importentry")));
            // The key is the id turned back into text, so it matches input codes written in plain
            // decimal form.
            itemMap.put(String.valueOf(dy.getLong("id")), item);
        }
        return itemMap;
    }


    /**
     * 3.初始化计算项
     *
     * @param unicodeDataType       其它个性化处理（例如获取计算项类型的时候的特殊逻辑）
     * @param calItemUnicodeSet 唯一标识（例：{"FM$B$wtbd_scenefieldcfg$1650671466059149312","FM$B$wtbd_attitem$123456"}）
     */
    public static Map<String, AttCalItem> initCalItem(Map<String, WTCDataTypeEnum> unicodeDataType,
                                                      Set<String> calItemUnicodeSet) {
        Map<String, AttCalItem> itemMap = new HashMap<>(16);
        Map<Long, String> attId2UnicodeMap = new HashMap<>(16);
        // Collecting the ids also fills attId2UnicodeMap as a side effect. This lets each loaded
        // row be mapped back to its original code. If two codes yield the same id, the later one
        // wins.
        Set<Long> attItemIds = calItemUnicodeSet.stream()
                .filter(FormulaCalcUtils::isAttItemCode)
                .map(itemCode -> {
                    Long itemId = FormulaCalcUtils.getAttItemBoIdByCode(itemCode);
                    attId2UnicodeMap.put(itemId,itemCode);
                    return itemId;
                })
                .collect(Collectors.toSet());

        Map<Long, String> constParamId2UnicodeMap = new HashMap<>(16);
        Set<Long> constParamIds = calItemUnicodeSet.stream()
                .filter(FormulaCalcUtils::isConstParamCode)
                .map(itemCode -> {
                    Long itemId = FormulaCalcUtils.getConstParamBoIdByCode(itemCode);
                    constParamId2UnicodeMap.put(itemId,itemCode);
                    return itemId;
                })
                .collect(Collectors.toSet());

        // 初始化计算项item数据
        DynamicObject[] attDys = ITEM_HELPER.query("id,name,number,uniquecode,type,scale,tailprocessing", new QFilter[]{
                new QFilter("uniquecode", "in", calItemUnicodeSet)});
        // Rows come from the scene-field table matched directly by uniquecode. Their settings
        // depend on the stored type.
        for (DynamicObject dy : attDys) {
            AttCalItem item = new AttCalItem();
            // bo : id
            Long id = dy.getLong("id");
            item.setId(id);
            item.setName(dy.getString("name"));
            String unicode = dy.getString("uniquecode");
            item.setUniqueCode(unicode);

            // Rows whose type is "dynamicObject" are handled as numbers, using the configured
            // defaults.
            if ("dynamicObject".equals(dy.getString("type"))) {
                item.setDataType(WTCDataTypeEnum.NUM);
                item.setDataLength(DATA_LENGTH);
                item.setScale(SCALE);
                item.setRoundingMode(java.math.RoundingMode.HALF_UP);
            } else {
                WTCDataTypeEnum wtcDataTypeEnum = WTCDataTypeEnum.ofItemType(dy.getString("type"));
                if (wtcDataTypeEnum == WTCDataTypeEnum.NUM) {
                    item.setDataType(wtcDataTypeEnum);
                    item.setDataLength(DATA_LENGTH);
                    // An empty scale falls back to SCALE. Any other value must be an integer
                    // string, or parseInt throws. For example, "2" gives scale 2.
                    String scaleStr = dy.getString("scale");
                    if (WTCStringUtils.isEmpty(scaleStr)) {
                        item.setScale(SCALE);
                    } else {
                        item.setScale(Integer.parseInt(scaleStr));
                    }
                    String roundModeStr = dy.getString("tailprocessing");
                    // "2" maps to DOWN and "3" maps to UP. Any other value, including null or
                    // empty, maps to HALF_UP.
                    if (WTCStringUtils.equals("2", roundModeStr)) {
                        item.setRoundingMode(RoundingMode.DOWN);
                    }else  if (WTCStringUtils.equals("3", roundModeStr)) {
                        item.setRoundingMode(RoundingMode.UP);
                    }else{
                        item.setRoundingMode(RoundingMode.HALF_UP);
                    }
                } else if (wtcDataTypeEnum == WTCDataTypeEnum.BOOLEAN) {
                    // 布尔类型默认存str了
                    item.setDataType(WTCDataTypeEnum.TEXT);
                } else {
                    // Any other mapped type gets the numeric defaults even when it is not numeric.
                    // Only BOOLEAN, above, is left without length, scale or rounding.
                    item.setDataType(wtcDataTypeEnum);
                    item.setDataLength(DATA_LENGTH);
                    item.setScale(SCALE);
                    item.setRoundingMode(java.math.RoundingMode.HALF_UP);
                }
            }
            // Entries are keyed by the stored uniquecode. The attendance-item and
            // constant-parameter passes below can replace an entry with the same code.
            itemMap.put(unicode, item);
        }

        // Attendance items run after the scene-field pass. An item found here overwrites any
        // earlier entry with that code and is always numeric.
        if (attItemIds.size() > 0) {
            DynamicObject[] attItemDys = ATTITEM_HELPER.queryOriginalArray("id,name", new QFilter[]{
                    new QFilter("id", "in", attItemIds)});
            for (DynamicObject dy : attItemDys) {
                AttCalItem item = new AttCalItem();
                Long id = dy.getLong("id");
                // The row's id is mapped back to the exact code the caller supplied, so the result
                // stays keyed by the caller's codes.
                String unicode = attId2UnicodeMap.get(id);
                item.setId(id);
                item.setName(dy.getString("name"));
                item.setUniqueCode(unicode);
                item.setDataType(WTCDataTypeEnum.NUM);
                item.setDataLength(DATA_LENGTH);
                item.setScale(SCALE);
                item.setRoundingMode(java.math.RoundingMode.HALF_UP);
                itemMap.put(unicode, item);
            }
        }


        // Constant parameters run last, so they take precedence for the same code. The query is
        // skipped when no code was recognised as a constant parameter.
        if (constParamId2UnicodeMap.size() > 0) {
            DynamicObject[] constParamDys = CONSTPARAM_HELPER.queryOriginalArray("id,name,type", new QFilter[]{
                    new QFilter("id", "in", constParamIds)});
            for (DynamicObject dy : constParamDys) {
                AttCalItem item = new AttCalItem();
                Long id = dy.getLong("id");
                String unicode = constParamId2UnicodeMap.get(id);
                item.setId(id);
                item.setName(dy.getString("name"));
                item.setUniqueCode(unicode);
                String type = dy.getString("type");
                // The data type is mapped from the stored type text. Length, scale and rounding
                // are set only when that text equals "NUM", ignoring case. Other types keep those
                // fields unset.
                item.setDataType(WTCDataTypeEnum.of(DataTypeEnum.getDataType(type)));
                if("NUM".equalsIgnoreCase(type)){
                    item.setDataLength(DATA_LENGTH);
                    item.setScale(SCALE);
                    item.setRoundingMode(java.math.RoundingMode.HALF_UP);
                }
                itemMap.put(unicode, item);
            }
        }
        return itemMap;
    }


    /**
     * 3.初始化公式
     */
    public static Map<Long, AttFormula> initFormula(Set<Long> formulaIdList, Map<String, Object> needInitMap) {
        // The three sets gather dependencies across all formulas, so each dependency is loaded
        // once by the other init methods however many formulas share it.
        Map<Long, AttFormula> resultMap = new HashMap<>(16);
        Set<Long> resultItemUnicodeSet = new HashSet<>(16);
        Set<String> calItemUnicodeSet = new HashSet<>(16);
        Set<String> functionUnicodeSet = new HashSet<>(16);
        DynamicObject[] dys = FORMULASET_HELPER.queryOriginalArray("id,name,executeexp,resultitem.id as resultitemid," +
                        "dependentcalitem,dependentcustitem,dependentcalitemforfunc,dependentfunc,exportitem",
                new QFilter[]{new QFilter("id", "in", formulaIdList)});
        for (DynamicObject dy : dys) {
            AttFormula formula = new AttFormula();
            long id = dy.getLong("id");
            Set<String> calItemSet = new HashSet<>();
            Set<String> funcSet = new HashSet<>();
            Long resultItem = dy.getLong("resultitemid");
            String dependentCalItem = dy.getString("dependentcalitem");
            String dependentCustItem = dy.getString("dependentcustitem");
            String dependentCalItemForFunc = dy.getString("dependentcalitemforfunc");
            String dependentFunc = dy.getString("dependentfunc");
            if (HRStringUtils.isNotEmpty(dependentCalItem)) {
                // Each dependency column holds comma-separated unique codes. The three
                // calculation-item columns are merged into one set, which removes duplicates.
                calItemSet.addAll(Arrays.asList(dependentCalItem.split(",")));
            }
            if (HRStringUtils.isNotEmpty(dependentCustItem)) {
                calItemSet.addAll(Arrays.asList(dependentCustItem.split(",")));
            }
            if (HRStringUtils.isNotEmpty(dependentCalItemForFunc)) {
                calItemSet.addAll(Arrays.asList(dependentCalItemForFunc.split(",")));
            }
            if (HRStringUtils.isNotEmpty(dependentFunc)) {
                funcSet.addAll(Arrays.asList(dependentFunc.split(",")));
            }
            formula.setName(dy.getString("name"));
            formula.setId(dy.getLong("id"));
            formula.setExecuteCode(dy.getString("executeexp"));
            // Each formula depends on exactly one result item, taken from resultitemid.
            formula.setDependedResultItemIdSet(Stream.of(resultItem).collect(Collectors.toSet()));
            formula.setDependedCalItemUnicodeSet(calItemSet);
            formula.setDependedFuncUnicodeSet(funcSet);
            String exportItem = dy.getString("exportitem");
            if (StringUtils.isNotEmpty(exportItem)) {
                // Export items are stored as unique codes but kept as attendance-item ids. Each
                // code is reduced to its id through FormulaCalcUtils.
                String[] exportItemArr = exportItem.split(",");
                Set<Long> exportItemIdSet = new HashSet<>(exportItemArr.length);
                Arrays.stream(exportItemArr).forEach(itemUniqueCode -> {
                    exportItemIdSet.add(FormulaCalcUtils.getAttItemBoIdByCode(itemUniqueCode));
                });
                if (CollectionUtils.isNotEmpty(exportItemIdSet)) {
                    formula.setExportItemIdSet(exportItemIdSet);
                }
            }
            resultMap.put(id, formula);
            // Per-formula dependencies are folded into the batch-wide sets that are published
            // through needInitMap.
            resultItemUnicodeSet.add(resultItem);
            calItemUnicodeSet.addAll(calItemSet);
            functionUnicodeSet.addAll(funcSet);
        }
        // needInitMap is the caller's output channel. The three keys are overwritten on every
        // call.
        needInitMap.put("resultItemUnicodeSet", resultItemUnicodeSet);
        needInitMap.put("calItemUnicodeSet", calItemUnicodeSet);
        needInitMap.put("functionUnicodeSet", functionUnicodeSet);
        return resultMap;
    }

    /**
     * Null importcode values are added as they come. The set only removes duplicate package
     * strings.
     */
    private static Set<String> getImportPackages(DynamicObjectCollection importentry) {
        Set<String> importPackages = Sets.newHashSetWithExpectedSize(importentry.size());
        for (DynamicObject dynamicObject : importentry) {
            String importPackage = dynamicObject.getString("importcode");
            importPackages.add(importPackage);
        }
        return importPackages;
    }


}
