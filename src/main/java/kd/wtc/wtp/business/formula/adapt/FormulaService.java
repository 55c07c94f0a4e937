/*
 * Loads formula definitions by id, together with the calculation items, functions and result items
 * they use, and caches them so that formula sets can then be evaluated for one attendance file on
 * one date. Loading goes through addFormulaIds or the Set constructor into initFormula, which
 * fills the init maps and asks the retrieval service for the data type of each calculation item.
 * Date-dimension rows registered through addRetrievalDimension are looked up by file and date in
 * invokeFormula. Evaluation runs genParamVo to build a CalAllParamVO, then _invokeFormula, which
 * reuses a cached parser pair and calls DefaultHRMPCalcService.calc. All caches are instance
 * HashMaps that only grow and are shared by every call on the instance.
 */
package kd.wtc.wtp.business.formula.adapt;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.formula.cal.service.DefaultHRMPCalcService;
import kd.hr.hbp.business.service.formula.cal.template.FormulaParse;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalResultDetailVO;
import kd.sdk.wtc.wtp.business.formula.FormulaDataProvideExtPlugin;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbd.business.retrieval.service.RetrievalService;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.formula.adapt.provider.DataProvider;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;
import kd.wtc.wtp.common.formula.AttCalItem;
import kd.wtc.wtp.common.formula.AttFormula;
import kd.wtc.wtp.common.formula.AttFunction;
import kd.wtc.wtp.common.formula.AttResultItem;

public class FormulaService {
    private static final Log LOG = LogFactory.getLog(FormulaService.class);

    /**
     * Keyed by formula id; initFormula checks these keys to skip formulas that are already loaded,
     * and the get methods below read AttFormula objects from here.
     */
    private Map<Long, AttFormula> formulaInitMap = new HashMap<>(16);
    /**
     * This map and the next two are filled by putAll in initFormula, so a later load replaces
     * entries that have the same key.
     */
    private Map<String, AttCalItem> calItemInitMap = new HashMap<>(16);
    private Map<String, AttFunction> functionInitMap = new HashMap<>(16);
    private Map<Long, AttResultItem> resultItemInitMap = new HashMap<>(16);
    /**
     * Parser pairs keyed by the formula ids joined with "-"; for example [3, 1] gives "3-1", so
     * the same ids in another order get a separate entry.
     */
    private Map<String, Tuples.Tuple2<FormulaParse, FormulaParse>> formulaParser = new HashMap<>();
    /**
     * Cache for getUsedAttItemId, keyed by formula id.
     */
    private Map<Long,Set<Long>> formulaId2UsedAttItemIdMap = new HashMap<>(16);
    private FormulaConfig formulaConfig = FormulaConfig.defaultConfig();
    /**
     * Stays null until setDataProviderMap is called, and is passed as it stands to
     * FormulaParamUtil.getParamIdToParamMap.
     */
    private Map<String, DataProvider> dataProviderMap;
    private WTCPluginProxy<FormulaDataProvideExtPlugin> extPlugin;
    /**
     * Every registered dimension, passed as a whole to the retrieval service each time initFormula
     * loads new formulas; addRetrievalDimension keeps at most one entry per file and date here.
     */
    private final List<RetrievalAttFileDateDimension> attfileDateDimensions = new ArrayList<>();
    /**
     * Attendance file boid, then date, then dimension; invokeFormula uses it to pick the dimension
     * for one file and day.
     */
    private final Map<Long, Map<Date, RetrievalAttFileDateDimension>> attfileDateDimensionMap = new HashMap<>();
    /**
     * Data type per item unicode, built up from every retrieval run so far and used both to build
     * calculation items and to build parameters.
     */
    private final Map<String, WTCDataTypeEnum> unicodeDataType = new HashMap<>();

    public FormulaService(){
        this.extPlugin=  WTCPluginProxyFactory.create(FormulaDataProvideExtPlugin.class, "kd.sdk.wtc.wtp.business.formula.FormulaDataProvideExtPlugin");
    }

    /**
     * Loads formulas and turns any failure into a KDBizException: a KDException keeps its error
     * code, its message and its cause, while any other exception is logged and replaced by a
     * message that holds the requested id set, without the cause.
     */
    public void addFormulaIds(Set<Long> formulaIdList){

        try {
            initFormula(formulaIdList);
        } catch (KDException e) {
            LOG.warn("initFormula error:", e);
            String message = ResManager.loadKDString("公式初始化异常：{0}", "FormulaService_1", "wtc-wtp-business", e.getMessage());
            throw new KDBizException(e, e.getErrorCode(), message);
        }catch (Exception e){
            LOG.warn("initFormula error1:", e);
            String message = ResManager.loadKDString("公式初始化异常：{0}", "FormulaService_1", "wtc-wtp-business", String.valueOf(formulaIdList));
            throw new KDBizException(message);
        }
    }

    public Map<String, DataProvider> getDataProviderMap() {
        return dataProviderMap;
    }

    /**
     * Set this before genParamVo or invokeFormula if providers are needed; otherwise a null map is
     * passed on.
     */
    public void setDataProviderMap(Map<String, DataProvider> dataProviderMap) {
        this.dataProviderMap = dataProviderMap;
    }

    /**
     * Like the no-argument constructor, this one creates extPlugin before loading the formulas.
     * It does not wrap init errors the way addFormulaIds does.
     */
    public FormulaService(Set<Long> formulaIdList){
        this();
        initFormula(formulaIdList);
    }

    /**
     * Loads only the formulas not loaded yet, then builds the items, functions and result items
     * they refer to.
     */
    private void initFormula(Set<Long> formulaIdList){
        // FormulaInitHelper.initFormula fills this with three sets, read below under the keys
        // calItemUnicodeSet, functionUnicodeSet and resultItemUnicodeSet.
        Map<String, Object> needInitMap = Maps.newHashMapWithExpectedSize(3);
        Set<Long> notInitFormulaIds = formulaIdList.stream()
                .filter(e->!formulaInitMap.containsKey(e))
                .collect(Collectors.toSet());

        if (LOG.isDebugEnabled()) {
            LOG.debug("initFormula formulaIdList={},notInitFormulaIds={},formulaInitMap={}",
                    formulaIdList, notInitFormulaIds,formulaInitMap
            );
        }
        formulaInitMap.putAll(FormulaInitHelper.initFormula(notInitFormulaIds, needInitMap));
        Set<String> calItemUnicodeSet = (Set<String>)needInitMap.get("calItemUnicodeSet");
        Set<String> functionUnicodeSet = (Set<String>)needInitMap.get("functionUnicodeSet");
        Set<Long> resultItemUnicodeSet = (Set<Long>)needInitMap.get("resultItemUnicodeSet");
        // 获取日期维度数据
        if (WTCCollections.isNotEmpty(notInitFormulaIds)) {
            RetrievalService<RetrievalAttFileDateDimension> rs
                    = WTCAppContextHelper.getBean(RetrievalService.class);

            rs.addRetrievalDimension(attfileDateDimensions);
            // The service gets its own copy of the unicode set, not the set held in needInitMap.
            rs.addRetrievalUnicode(new HashSet<>(calItemUnicodeSet));
            rs.retrievalData();
            unicodeDataType.putAll(rs.getUnicodeTypes());
        }

        // These three steps run even when no new formula ids were given; initCalItem then uses the
        // data types gathered by earlier retrievals.
        calItemInitMap.putAll(FormulaInitHelper.initCalItem(unicodeDataType, calItemUnicodeSet));
        functionInitMap.putAll(FormulaInitHelper.initFunction(functionUnicodeSet));
        resultItemInitMap.putAll(FormulaInitHelper.initResultItem(resultItemUnicodeSet));

        if (LOG.isDebugEnabled()) {
            LOG.debug("initFormula result: formulaInitMap={},calItemInitMap={},functionInitMap={},resultItemInitMap={}",
                    formulaInitMap,calItemInitMap,functionInitMap,resultItemInitMap
            );
        }
    }

    /**
     * 获取解析器
     * @param formulaIdList 要使用的公式id列表
     */
    protected Tuples.Tuple2<FormulaParse, FormulaParse> getFormulaParser(List<Long> formulaIdList,CalAllParamVO paramVO)throws Exception{
        // Both parsers are built from the paramVO of the first call for a given key, and later
        // calls with the same ids reuse them whatever paramVO they pass.
        List<String> strList = formulaIdList.stream().map(String::valueOf).collect(Collectors.toList());
        String key = String.join("-", strList);
        Tuples.Tuple2<FormulaParse, FormulaParse> tuple = formulaParser.get(key);
        if (tuple==null){
            DefaultHRMPCalcService instance = DefaultHRMPCalcService.getInstance();
            FormulaParse parse1 = instance.createBizClassImpl(null, paramVO);
            FormulaParse parse2 = instance.createBizProportionClassImpl(null, paramVO);
            tuple = new Tuples.Tuple2<>(parse1,parse2);
            formulaParser.put(key,tuple);

        }
        return tuple;
    }

    /**
     * 执行公式解析计算
     * @param formulaIdList 要使用的公式id列表
     * @param contextMap 公式上下文，执行环境
     * @param attfileBoid 考勤档案id
     */
    public Map<String, WTCCalResultDetailVO> invokeFormula(List<Long> formulaIdList,
                                                           Map<String, Object> contextMap,
                                                           long attfileBoid,
                                                           LocalDate chainDate) throws Exception {

        // The file boid, as a string, is the single parameter id for this evaluation.
        List<String> paramIdList = new ArrayList<>();
        paramIdList.add(String.valueOf(attfileBoid));

        Date date = WTCDateUtils.toDate(chainDate);
        // getOrDefault guards against a file with no registered dimensions; the dimension is null
        // when the file or the date has no entry, e.g. file 100 registered only for other days.
        RetrievalAttFileDateDimension dimension = attfileDateDimensionMap
                .getOrDefault(attfileBoid, new HashMap<>())
                .get(date);

        if (LOG.isDebugEnabled()) {
            LOG.debug("invokeFormula formulaIdList={},paramIdList={},chainDate={}",
                    formulaIdList,paramIdList,chainDate
            );
        }
        // The looked-up dimension and the single file id are what separate this overload from the
        // deprecated one below.
        CalAllParamVO calAllParamVO = genParamVo(formulaIdList, contextMap,
                dimension, paramIdList, chainDate);
        if (LOG.isDebugEnabled()) {
            LOG.debug("invokeFormula calAllParamVO={},chainDate={}",
                    JSON.toJSONString(calAllParamVO),chainDate
            );
        }
        Map<String, CalResultDetailVO> result = _invokeFormula(formulaIdList,calAllParamVO,paramIdList);
        if (LOG.isDebugEnabled()) {
            LOG.debug("invokeFormula result={},chainDate={}",
                    JSON.toJSONString(result),chainDate
            );
        }
        // Each calc result is wrapped one to one under its original key.
        Map<String, WTCCalResultDetailVO> wtcResultMap = new HashMap<>(result.size());
        for (Map.Entry<String, CalResultDetailVO> entry : result.entrySet()) {
            wtcResultMap.put(entry.getKey(), WTCCalResultDetailVO.of(entry.getValue()));
        }
        return wtcResultMap;
    }

    /**
     * Takes the parameter ids from the caller and passes no dimension, so no date-dimension data
     * from this service goes into the parameters.
     */
    @Deprecated
    public Map<String, WTCCalResultDetailVO> invokeFormula(List<Long> formulaIdList,
                                                           Map<String, Object> contextMap,
                                                           List<String> paramIdList,
                                                           LocalDate chainDate) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug("invokeFormula formulaIdList={},paramIdList={},chainDate={}",
                    formulaIdList,paramIdList,chainDate
            );
        }
        CalAllParamVO calAllParamVO = genParamVo(formulaIdList, contextMap, null, paramIdList, chainDate);
        if (LOG.isDebugEnabled()) {
            LOG.debug("invokeFormula calAllParamVO={},chainDate={}",
                    JSON.toJSONString(calAllParamVO),chainDate
            );
        }
        Map<String, CalResultDetailVO> result = _invokeFormula(formulaIdList,calAllParamVO,paramIdList);
        if (LOG.isDebugEnabled()) {
            LOG.debug("invokeFormula result={},chainDate={}",
                    JSON.toJSONString(result),chainDate
            );
        }
        Map<String, WTCCalResultDetailVO> wtcResultMap = new HashMap<>(result.size());
        for (Map.Entry<String, CalResultDetailVO> entry : result.entrySet()) {
            wtcResultMap.put(entry.getKey(), WTCCalResultDetailVO.of(entry.getValue()));
        }
        return wtcResultMap;
    }

    /**
     * Registers dimensions by file boid and own date; a new dimension for a file and date already
     * present replaces the old one in both the map and the list.
     */
    public void addRetrievalDimension(List<RetrievalAttFileDateDimension> dims) {
        this.attfileDateDimensions.addAll(dims);
        for (RetrievalAttFileDateDimension dim : dims) {
            Map<Date, RetrievalAttFileDateDimension> dateMap =
                    attfileDateDimensionMap.computeIfAbsent(dim.getAttFileBoId(), id -> new HashMap<>());
            RetrievalAttFileDateDimension old = dateMap.get(dim.getOwnDate());
            if (old != null) {
                // Removes the older object for that file and date from the list, so the retrieval
                // service is not given both.
                this.attfileDateDimensions.remove(old);
            }
            dateMap.put(dim.getOwnDate(), dim);
        }
    }

    /**
     * Runs calc with the cached or newly created parser pair for this id list.
     */
    protected Map<String, CalResultDetailVO> _invokeFormula(List<Long> formulaIdList,
                                                            CalAllParamVO paramVO,
                                                            List<String> paramIdList) throws Exception {
        Tuples.Tuple2<FormulaParse, FormulaParse> tuple;
        tuple = getFormulaParser(formulaIdList,paramVO);
        return DefaultHRMPCalcService.getInstance()
                .calc((FormulaParse) tuple.item1, (FormulaParse)tuple.item2, paramVO, paramIdList);
    }

    /**
     * Computes used item ids only for formulas not cached yet, and returns the whole cache map,
     * which can hold entries for ids that were not requested.
     */
    public Map<Long, Set<Long>> getUsedAttItemId(List<Long> formulaIdList) {

        List<Long> noCacheFormulaIdList = formulaIdList.stream()
                .filter(e->!formulaId2UsedAttItemIdMap.containsKey(e))
                .collect(Collectors.toList());

        if (!noCacheFormulaIdList.isEmpty()){
            // Ids not loaded through initFormula map to null in this list.
            List<AttFormula> formulaList = noCacheFormulaIdList.stream()
                    .map(formulaInitMap::get)
                    .collect(Collectors.toList());

            formulaId2UsedAttItemIdMap.putAll(FormulaParamUtil.getUsedAttItemId(formulaList,calItemInitMap));
        }
        return formulaId2UsedAttItemIdMap;
    }

    /**
     * Not cached: the mapping is recomputed from the loaded formulas and result items on each
     * call.
     */
    public Map<Long, Long> getResultAttItemId2FormulaIdMap(List<Long> formulaIdList) {

        List<AttFormula> formulaList = formulaIdList.stream()
                .map(formulaInitMap::get)
                .collect(Collectors.toList());

       return FormulaParamUtil.getResultAttItemId2FormulaIdMap(formulaList,resultItemInitMap);
    }

    /**
     * Not cached; formulas not loaded show up as null entries in the list passed on.
     */
    public Set<Long> getUsedResultItemId(List<Long> formulaIdList) {
        List<AttFormula> formulaList = formulaIdList.stream()
                .map(formulaInitMap::get)
                .collect(Collectors.toList());

        return FormulaParamUtil.getUsedResultItemId(formulaList);
    }

    /**
     * Same as the full overload with no dimension.
     */
    public CalAllParamVO genParamVo(List<Long> formulaIdList, Map<String, Object> contextMap, List<String> paramIdList,LocalDate chainDate){
        return genParamVo(formulaIdList, contextMap, null, paramIdList, chainDate);
    }

    /**
     * Builds the calculation input: per-id parameter maps from the context, the dimension, the
     * data types, the providers and the extension plugin, then the formula, function and item
     * lists for the chosen formulas.
     */
    public CalAllParamVO genParamVo(List<Long> formulaIdList,
                                    Map<String, Object> contextMap,
                                    RetrievalAttFileDateDimension dimension,
                                    List<String> paramIdList,
                                    LocalDate chainDate){
        CalAllParamVO paramVO = new CalAllParamVO();
        // Keeps the order of formulaIdList, so the formula list follows the caller's order.
        List<AttFormula> formulaList = formulaIdList.stream()
                .map(formulaInitMap::get)
                .collect(Collectors.toList());

        // 初始化公式参数
        Map<String, Map<String, Object>> paramIdToParamMap = FormulaParamUtil.getParamIdToParamMap(
                contextMap,
                formulaList,
                dimension,
                unicodeDataType,
                paramIdList,
                calItemInitMap,
                dataProviderMap, extPlugin);
        paramVO.setParamIdToParamMap(paramIdToParamMap);
        if (LOG.isDebugEnabled()) {
            LOG.debug("invokeFormula paramMap={},chainDate={}",
                    JSON.toJSONString(paramIdToParamMap),chainDate
            );
        }

        // 设置公式、函数及计算项
        paramVO.setFormulaVOList(FormulaParamUtil.genFormulaVOList(formulaList));
        paramVO.setFunctionVOList(FormulaParamUtil.genFunctionVOList(functionInitMap, formulaList));
        // The item map is built from both the calculation items and the result items referenced by
        // these formulas.
        paramVO.setUniqueCodeCalItemMap(FormulaParamUtil.genUniqueCodeCalItemMap(calItemInitMap, resultItemInitMap,formulaList));
        return paramVO;
    }

    /**
     * These getters hand back the live maps, so changes made by a caller also change what this
     * service uses.
     */
    public Map<Long, AttFormula> getFormulaInitMap() {
        return formulaInitMap;
    }

    public Map<String, AttCalItem> getCalItemInitMap() {
        return calItemInitMap;
    }

    public Map<String, AttFunction> getFunctionInitMap() {
        return functionInitMap;
    }

    public Map<Long, AttResultItem> getResultItemInitMap() {
        return resultItemInitMap;
    }

    public FormulaConfig getFormulaConfig() {
        return formulaConfig;
    }

    @Override
    public String toString() {
        // Leaves out the parser cache, the dimensions, the data types and the providers.
        return "FormulaService{" +
                "formulaInitMap=" + formulaInitMap +
                ", calItemInitMap=" + calItemInitMap +
                ", functionInitMap=" + functionInitMap +
                ", resultItemInitMap=" + resultItemInitMap +
                ", formulaConfig=" + formulaConfig +
                '}';
    }
}
