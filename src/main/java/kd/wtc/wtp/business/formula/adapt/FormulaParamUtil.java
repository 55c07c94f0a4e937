/*
 * Turns the formula model from FormulaInitHelper into the inputs of the hbp formula calculation:
 * formula VOs, function VOs, calculation-item VOs keyed by unique code, and per-parameter maps of
 * item values. Each method walks the formula list and resolves its dependencies through the init
 * maps. Those maps must therefore contain every unique code or id that the formulas depend on. The
 * remaining helpers derive id lookups: which attendance items and result items are used, and which
 * formula produces each result or export item.
 */
package kd.wtc.wtp.business.formula.adapt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.cal.vo.FormulaVO;
import kd.hr.hbp.business.service.formula.cal.vo.FunctionVO;
import kd.sdk.wtc.wtp.business.formula.FormulaDataProvideExtPlugin;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;
import kd.wtc.wtp.business.formula.adapt.provider.DataProvider;
import kd.wtc.wtp.business.formula.adapt.provider.DataProviderUtil;
import kd.wtc.wtp.common.formula.AttCalItem;
import kd.wtc.wtp.common.formula.AttFormula;
import kd.wtc.wtp.common.formula.AttFunction;
import kd.wtc.wtp.common.formula.AttResultItem;

public class FormulaParamUtil {

    public static Map<String, Map<String, Object>> getParamIdToParamMap(Map<String, Object> contextMap,
                                                                        List<AttFormula> formulaList,
                                                                        List<String> paramIdList,
                                                                        Map<String, AttCalItem> calItemInitMap,
                                                                        Map<String, DataProvider> dataProviderMap,
                                                                        WTCPluginProxy<FormulaDataProvideExtPlugin> extPlugin){
        // Passes null for the date dimension and the data-type map. Both are forwarded unchanged
        // to DataProviderUtil.getData.
        return getParamIdToParamMap(contextMap,formulaList,null,null,paramIdList,calItemInitMap,dataProviderMap,extPlugin);
    }

    /**
     * 根据服务参数ID的列表，将contextMap获取的值组织成服务参数ID —> Map<计算项唯一标识,计算项值>
     * @param formulaList 公式列表
     * @param paramIdList 服务参数ID列表
     * @return Map<paramId,Map<计算项唯一标识,计算项值>>
     */
    public static Map<String, Map<String, Object>> getParamIdToParamMap(Map<String, Object> contextMap,
                                                                        List<AttFormula> formulaList,
                                                                        RetrievalAttFileDateDimension dimension,
                                                                        Map<String, WTCDataTypeEnum> unicodeDataType,
                                                                        List<String> paramIdList,
                                                                        Map<String, AttCalItem> calItemInitMap,
                                                                        Map<String, DataProvider> dataProviderMap,
                                                                        WTCPluginProxy<FormulaDataProvideExtPlugin> extPlugin){
        // Every paramId gets its own map. Each map is filled from the same contextMap and the same
        // dependencies, so all of them end up with the same key set.
        Map<String, Map<String, Object>> paramIdToParamMap = Maps.newHashMapWithExpectedSize(paramIdList.size());

        for (String paramId : paramIdList) {
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
            paramIdToParamMap.put(paramId,paramMap);

            for (AttFormula attFormula : formulaList) {
                Set<String> dependedCalItemUnicodeSet = attFormula.getDependedCalItemUnicodeSet();
                for (String calItemUnicode : dependedCalItemUnicodeSet) {
                    // A code used by several formulas is fetched again for each formula, and the
                    // last value fetched is kept.
                    AttCalItem attCalItem = calItemInitMap.get(calItemUnicode);
                    if (attCalItem == null) {
                        String message = ResManager.loadKDString("公式中所使用唯一标识“{0}”，取数项目中未找到。",
                                "FormulaParamUtil_0", "wtc-wtp-business", calItemUnicode);
                        // Any depended code with no initialised calculation item stops the whole
                        // build with a localised business exception.
                        throw new KDBizException(message);
                    }
                    String uniqueCode = attCalItem.getUniqueCode();
                    // The value is keyed by the item's own unique code, not by the loop's lookup
                    // key. The two are the same unless initCalItem mapped a row to a different
                    // code.
                    Object data = DataProviderUtil.getData(uniqueCode, contextMap, dimension, unicodeDataType, dataProviderMap, extPlugin);
                    paramMap.put(uniqueCode,data);
                }
            }
        }
        return paramIdToParamMap;
    }

    public static Map<Long, Set<Long>> getUsedAttItemId(List<AttFormula> formulaList,
                                                        Map<String, AttCalItem> calItemInitMap) {
        // Every formula gets an entry, even one with no attendance-item dependencies. Its set is
        // empty in that case.
        Map<Long, Set<Long>> formulaId2UsedAttItemIdMap = Maps.newHashMapWithExpectedSize(16);
        for (AttFormula attFormula : formulaList) {
            Set<String> dependedCalItemUnicodeSet = attFormula.getDependedCalItemUnicodeSet();

            Set<Long> usedAttItemIdSet = Sets.newHashSetWithExpectedSize(16);
            formulaId2UsedAttItemIdMap.put(attFormula.getId(),usedAttItemIdSet);

            for (String calItemUnicode : dependedCalItemUnicodeSet) {
                AttCalItem attCalItem = calItemInitMap.get(calItemUnicode);
                String uniqueCode = attCalItem.getUniqueCode();
                Long attItemBoId = FormulaCalcUtils.getAttItemBoIdByCode(uniqueCode);
                // A result of -1 is treated as "not an attendance-item code", so only real
                // attendance-item ids are collected. This also assumes every depended code is
                // present in calItemInitMap.
                if(attItemBoId != -1){
                    usedAttItemIdSet.add(attItemBoId);
                }
            }
        }
        return formulaId2UsedAttItemIdMap;
    }

    /**
     * 获取bizKey
     */
    private static String getBizKey(String uniqueCode) {
        // Returns the attendance-item id as text. A code that yields -1 gives "-1".
        Long attItemBoId = FormulaCalcUtils.getAttItemBoIdByCode(uniqueCode);
        return String.valueOf(attItemBoId);
    }

    public static List<FunctionVO> genFunctionVOList(Map<String, AttFunction> functionInitMap,
                                               List<AttFormula> formulaList) {
        List<FunctionVO> list = new ArrayList<>();
        // One VO is added per formula per function with no deduplication, so a function used by
        // two formulas appears twice. Every function code must be present in functionInitMap.
        for (AttFormula attFormula : formulaList) {
            Set<String> dependedFuncUnicodeSet = attFormula.getDependedFuncUnicodeSet();
            for (String funcUnicode : dependedFuncUnicodeSet) {
                AttFunction attFunction = functionInitMap.get(funcUnicode);
                FunctionVO functionVO = new FunctionVO();
                functionVO.setName(attFunction.getName());
                functionVO.setExecuteCode(attFunction.getExecuteCode());
                functionVO.setImportPackages(attFunction.getImportPackages());
                list.add(functionVO);
            }
        }
        return list;
    }

    public static Map<String, CalItemVO> genUniqueCodeCalItemMap(Map<String, AttCalItem> calItemInitMap,
                                                                 Map<Long, AttResultItem> resultItemInitMap,
                                                                 List<AttFormula> formulaList) {
        // Calculation items go in first and result items second. A result item with the same
        // unique code replaces the calculation-item VO.
        Map<String, CalItemVO> uniqueCodeCalItemMap = Maps.newHashMapWithExpectedSize(16);
        //1.setCalItemVO
        setCalItemVO(calItemInitMap,formulaList,uniqueCodeCalItemMap);

        //2.setResultItemVo
        setResultItemVo(resultItemInitMap ,formulaList ,uniqueCodeCalItemMap);

        return uniqueCodeCalItemMap;
    }

    private static void setResultItemVo(Map<Long, AttResultItem> resultItemInitMap,
                                        List<AttFormula> formulaList,
                                        Map<String, CalItemVO> uniqueCodeCalItemMap) {
        // Every depended result id must be present in resultItemInitMap, because the lookup result
        // is dereferenced directly.
        for (AttFormula attFormula : formulaList) {
            Set<Long> dependedResultItemIdSet = attFormula.getDependedResultItemIdSet();
            for (Long resultItemId : dependedResultItemIdSet) {
                AttResultItem resultItem = resultItemInitMap.get(resultItemId);
                CalItemVO resultItemVO = new CalItemVO();
                resultItemVO.setUniqueCode(resultItem.getUniqueCode());
                resultItemVO.setName(resultItem.getName());
                // The enum is reduced to its type value for the VO. Null scale, length or rounding
                // on the model item are copied through as they are.
                resultItemVO.setDataType(resultItem.getDataType().getType());
                resultItemVO.setScale(resultItem.getScale());
                resultItemVO.setDataLength(resultItem.getDataLength());
                resultItemVO.setRoundingMode(resultItem.getRoundingMode());
                uniqueCodeCalItemMap.put(resultItem.getUniqueCode(),resultItemVO);
            }
        }
    }

    private static void setCalItemVO(Map<String, AttCalItem> calItemInitMap,
                                     List<AttFormula> formulaList,
                                     Map<String, CalItemVO> uniqueCodeCalItemMap) {
        for (AttFormula attFormula : formulaList) {
            Set<String> dependedCalItemUnicodeSet = attFormula.getDependedCalItemUnicodeSet();
            for (String calItemUnicode : dependedCalItemUnicodeSet) {
                AttCalItem attCalItem = calItemInitMap.get(calItemUnicode);
                CalItemVO calItemVO = new CalItemVO();
                calItemVO.setUniqueCode(attCalItem.getUniqueCode());
                calItemVO.setName(attCalItem.getName());
                calItemVO.setDataType(attCalItem.getDataType().getType());
                calItemVO.setScale(attCalItem.getScale());
                calItemVO.setDataLength(attCalItem.getDataLength());
                calItemVO.setRoundingMode(attCalItem.getRoundingMode());
                // This map is keyed by the formula's dependency code, while result items are keyed
                // by their own unique code.
                uniqueCodeCalItemMap.put(calItemUnicode,calItemVO);
            }
        }
    }


    public static List<FormulaVO> genFormulaVOList(List<AttFormula> formulaList) {
        List<FormulaVO> list = new ArrayList<>(10);
        for (AttFormula attFormula : formulaList) {
            FormulaVO formulaVO = new FormulaVO();
            formulaVO.setName(attFormula.getName());
            // The numeric formula id is carried in the VO as its decimal string.
            formulaVO.setId(String.valueOf(attFormula.getId()));
            formulaVO.setExecuteCode(attFormula.getExecuteCode());
            list.add(formulaVO);
        }
        return list;
    }

    public static Set<Long> getUsedResultItemId(List<AttFormula> formulaList) {
        // The union of every formula's single result item. Formulas that share a result item
        // contribute it once.
        Set<Long> usedResultItemIdList = Sets.newHashSetWithExpectedSize(16);
        for (AttFormula attFormula : formulaList) {
            Set<Long> dependedResultItemIdSet = attFormula.getDependedResultItemIdSet();
            usedResultItemIdList.addAll(dependedResultItemIdSet);
        }
        return usedResultItemIdList;
    }

    /**
     * 输出项id -> 公式id 的映射
     * <p>
     * 输出项id -> 公式id 也可能是 附加输出项id -> 公式id
     *
     * @return 主输出项id -> 公式id 或 (主输出项id,附加输出项id) -> 公式id
     */
    public static Map<Long, Long> getResultAttItemId2FormulaIdMap(List<AttFormula> formulaIdList,
                                                                  Map<Long, AttResultItem> resultItemInitMap) {
        // A later formula overwrites an earlier one for the same item id. Export items are written
        // after the main result item, so an export id that equals a result id maps to the formula
        // processed last.
        Map<Long, Long> resultAttItemId2FormulaIdMap = Maps.newHashMapWithExpectedSize(16);
        for (AttFormula attFormula : formulaIdList) {
            Set<Long> dependedResultItemIdSet = attFormula.getDependedResultItemIdSet();

            for (Long resultItemId : dependedResultItemIdSet) {
                resultAttItemId2FormulaIdMap.put(resultItemId, attFormula.getId());
            }

            Set<Long> exportItemIdSet = attFormula.getExportItemIdSet();

            if (CollectionUtils.isNotEmpty(exportItemIdSet)) {
                exportItemIdSet.forEach((exportItemId) -> {
                    // put returns the formula previously mapped to this export id, or null when
                    // there was none. That value is not used afterwards.
                    Long previousFormulaId = resultAttItemId2FormulaIdMap.put(exportItemId, attFormula.getId());
                });
            }
        }
        return resultAttItemId2FormulaIdMap;
    }


}
