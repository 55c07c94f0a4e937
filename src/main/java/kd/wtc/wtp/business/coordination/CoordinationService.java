/*
 * Fills attendance-file fields from rule-engine decisions and works out, per coordination type,
 * whether a field should be cleared when no rule matches. getCoordinationMatchRes loads a
 * coordination configuration, maps each entry's policy to its type code, resolves each type's
 * scene number, and runs callRuleEngine once per policy. callRuleEngine translates engine output
 * names into file columns through the shared outParam2fileColumn table and merges them into one
 * map, which is then written onto the passed file object. getSceneInputParam lists the input
 * properties of every scene, and initNoMatchRules stores one model per type on the wrapper. Both
 * sceneIds and the column table are static state built once when the class loads.
 */
package kd.wtc.wtp.business.coordination;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.kdstring.CoordinationKDString;
import kd.wtc.wtp.common.model.coordination.CoordinationConfigModel;
import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;

/**
 * 智能协同service
 *
 */
public class CoordinationService {
    /**
     * Single shared instance, created eagerly when the class loads and handed out by getInstance.
     */
    private static final CoordinationService cs = new CoordinationService();
    /**
     * Used only as the initial capacity of the per-type maps.
     */
    private static final int SCENENUM = 17;
    private static final Log LOG = LogFactory.getLog(CoordinationService.class);
    /**
     * Keys are output parameter numbers returned by the rule engine and values are attendance-file
     * property names; an output name missing here maps to null and is later dropped.
     */
    private static Map<String, String> outParam2fileColumn = new HashMap<>();
    private static HRBaseServiceHelper CONF_HELPER = new HRBaseServiceHelper("wtp_coordinationconf");
    /**
     * Computed once in the static block, so it reflects the formula gray switch as it stood at
     * class load.
     */
    private static List<Long> sceneIds;
    static {
        outParam2fileColumn.put("hbss_empgroup", "empgroup");
        outParam2fileColumn.put("bd_country", "dependency");
        outParam2fileColumn.put("hbss_workplace", "workplace");
        outParam2fileColumn.put("wtbd_attendtag", "atttag");

        outParam2fileColumn.put("wtbd_workschedule", AttFileScheduleEnum.WS.getKey());
        outParam2fileColumn.put("wtp_attperiod", "period");
        outParam2fileColumn.put("card", "card");
        outParam2fileColumn.put("mode", "mode");
        outParam2fileColumn.put("inte_timezone", AttFileScheduleEnum.TZ.getKey());

        outParam2fileColumn.put("wtp_vacationplan", AttFileScheduleEnum.VP.getKey());
        outParam2fileColumn.put("wtp_taplan", AttFileScheduleEnum.TP.getKey());
        outParam2fileColumn.put("wtp_otplan", AttFileScheduleEnum.OTP.getKey());
        outParam2fileColumn.put("wtp_suppleplan", AttFileScheduleEnum.AD.getKey());
        outParam2fileColumn.put("wtp_incdecplan", AttFileScheduleEnum.IDP.getKey());
        outParam2fileColumn.put("wtp_attendplan", AttFileScheduleEnum.ATT.getKey());
        outParam2fileColumn.put("wtp_qtscheme", AttFileScheduleEnum.QT.getKey());
        outParam2fileColumn.put("wtp_exscheme", AttFileScheduleEnum.EX.getKey());
        outParam2fileColumn.put("wtp_formulaplan", AttFileScheduleEnum.FM.getKey());
        outParam2fileColumn.put("wtp_swshiftplan", AttFileScheduleEnum.SWSHIFT.getKey());

        // The formula scene is kept only when the gray switch is open; every other type's scene is
        // always kept.
        sceneIds = Arrays.stream(CoordinationConfTypeEnums.values())
                .filter(typeEnum -> WTCGrayscaleUtils.isFormulaOpen() || CoordinationConfTypeEnums.FM != typeEnum)
                .map(CoordinationConfTypeEnums::getSceneId)
                .collect(Collectors.toList());
    }
    public static CoordinationService getInstance() {
        return cs;
    }


    /**
     * 返回包含封装好值的newAttFile的结果
     *
     * @param paramMap 参数名以字段名为准
     */
    public Map<String, Object> getCoordinationMatchRes(Long configId, Map<String, Object> paramMap, DynamicObject newAttFile) {
        // The org number is sent as buNumber; if no org matches this id, an empty string is sent
        // instead of failing.
        Object currentLogOrgId = paramMap.get("currentLogOrgId");
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("bos_org");
        DynamicObject dy = orgHelper.queryOne("number", currentLogOrgId);
        String orgNumber = dy == null ? "" : dy.getString("number");
        Map<String, Object> result = new HashMap<>(3);
        // A light existence query runs first so a deleted configuration raises a business message
        // rather than failing inside loadSingle.
        DynamicObject configDynCheck = CONF_HELPER.queryOne("id", new QFilter[]{new QFilter("id", "=", configId)});
        if (configDynCheck == null) {
            throw new KDBizException(CoordinationKDString.coordinationConfDeleted());
        }
        DynamicObject configDyn = CONF_HELPER.loadSingle(configId);
        DynamicObjectCollection entryentity = configDyn.getDynamicObjectCollection("entryentity");
        // Keyed by policy id, so two entries sharing a policy collapse into one call and the later
        // entry's type wins; formula entries are dropped while the gray switch is closed.
        Map<Long, String> policyId2ColumnType = new HashMap<>(SCENENUM);
        entryentity.forEach(dyn -> {
            if(WTCGrayscaleUtils.isFormulaOpen() || !CoordinationConfTypeEnums.FM.getCode().equals(dyn.getString("type"))) {
                policyId2ColumnType.put(dyn.getLong("policy"), dyn.getString("type"));
            }
        });
        HRBaseServiceHelper helperOfScene = new HRBaseServiceHelper("brm_scene");
        DynamicObject[] sceneDyns = helperOfScene.query("id,number", new QFilter[]{new QFilter("id", "in", sceneIds)});
        // Grouping by id and keeping the first row's number yields a plain id-to-number map even
        // if a row repeats.
        Map<Long, String> sceneId2Number = Arrays.stream(sceneDyns).collect(
            Collectors.groupingBy(dyn -> dyn.getLong("id"), Collectors.collectingAndThen(Collectors.toList(),
            value -> value.get(0).getString("number"))));
        Map<String, Object> column2Value = new HashMap<>();
        for (Iterator<Map.Entry<Long, String>> iterator = policyId2ColumnType.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Long, String> next = iterator.next();
            Long policyId = next.getKey();
            // Id 0 marks an entry with no policy chosen, so no engine call is made for it.
            if (policyId == 0) {
                continue;
            }
            // An unknown type code makes getEnumByCode return null, and requireNonNull then throws
            // instead of sending a null scene.
            String sceneNumber = sceneId2Number.get(Objects.requireNonNull(CoordinationConfTypeEnums.getEnumByCode(next.getValue())).getSceneId());
            Map<String, Object> requestMap = new HashMap<>(5);
            requestMap.put("bizApp", "wtp");
            requestMap.put("sceneNumber", sceneNumber);
            requestMap.put("buNumber", orgNumber);
            List<Long> policyIds = new ArrayList<>(1);
            policyIds.add(policyId);
            requestMap.put("executePolicyIds", policyIds);
            // The full caller parameter map is sent as input for every policy.
            requestMap.put("inputParams", paramMap);
            // Each call merges into the same column2Value, so a later policy overwrites a column
            // set by an earlier one; result keeps the response description of the last call.
            callRuleEngine(column2Value, requestMap, result);
        }
        // Unmapped output names all land under the null key, and skipping it keeps them off the
        // file.
        column2Value.forEach((k, v) -> {
            if (k != null) {
                newAttFile.set(k, v);
            }
        });
        result.put("data", newAttFile);

        return result;
    }

    public void callRuleEngine(Map<String, Object> column2Value, Map<String, Object> requestMap, Map<String, Object> result) {

        // Any response code other than 200 aborts the whole match with a business exception,
        // including for policies after earlier successful ones.
        Map<String, Object> responseMap = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});
        if (HRStringUtils.equals(String.valueOf(responseMap.get("responseCode")), "200")) {
            List<Map<String, Object>> policyResults = (List<Map<String, Object>>) responseMap.get("policyResults");
            LOG.info("CoordinationService.callRuleEngine:sceneNumber={},policyId={},policyResults.size={}",requestMap.get(
                "sceneNumber"),((List<Long>) requestMap.get("executePolicyIds")).get(0),policyResults == null ? 0 : policyResults.size());
            // Only the first policy result is read, since each request carries exactly one policy
            // id.
            if (WTCCollections.isNotEmpty(policyResults)) {
                List<Map<String, Object>> ruleResults = (List<Map<String, Object>>) policyResults.get(0).get("ruleResults");
                // The first matched rule's outputs are used; with no matched rule, the policy's
                // default results fill the columns instead.
                if (ruleResults != null && ruleResults.size() > 0) {
                    Map<String, Object> stringObjectMap = ruleResults.get(0);
                    putRes(column2Value, stringObjectMap);
                }else{
                    Map<String, Object> defaultResults = (Map<String, Object>) policyResults.get(0).get("defaultResults");
                    defaultResults.forEach((key, value) -> column2Value.put(outParam2fileColumn.get(key), value));
                }
            }
            if (HRStringUtils.equals("200", String.valueOf(responseMap.get("responseCode")))) {
                result.put("responseCode", "200");
            }
            result.put("responseDesc", responseMap.get("responseDesc"));
        } else {
            throw new KDBizException(CoordinationKDString.callRuleEngineFailTips());
        }
    }

    /**
     * Translates each matched output name to its file column, with unknown names mapping to null
     * as in the default branch.
     */
    private void putRes(Map<String, Object> column2Value, Map<String, Object> stringObjectMap) {
        Map<String, Object> matchResults = (Map<String, Object>) stringObjectMap.get(
                "matchResults");
        matchResults.forEach((key, value) -> column2Value.put(outParam2fileColumn.get(key), value));
    }

    /**
     * Returns, per input object number, the property numbers the scenes need. Unlike the static
     * list, the scene list is rebuilt on each call, so the gray switch is read at call time.
     */
    public Map<String, Set<String>> getSceneInputParam() {
        List<Long> sceneIds = Arrays.stream(CoordinationConfTypeEnums.values()).map(CoordinationConfTypeEnums::getSceneId)
                .collect(Collectors.toList());
        sceneIds.removeIf(sceneId1 -> !WTCGrayscaleUtils.isFormulaOpen() && CoordinationConfTypeEnums.FM.getSceneId().equals(sceneId1));
        Map<String, Set<String>> res = new HashMap<>(SCENENUM);
        for (Long sceneId : sceneIds) {
            List<Map<String, Object>> response = (List<Map<String, Object>>) WTCServiceHelper.invokeHRMPService(
            "brm", "IBRMSceneParamService", "getSceneInputParams", new Object[] {sceneId});
            for (Map<String, Object> map : response) {
                String number = (String) map.get("number");
                // Inputs backed by a DynamicObject merge their property numbers across scenes; any
                // other input gets an empty set, which replaces whatever an earlier scene
                // collected under the same number.
                if (map.get("inputobject") != null && map.get("inputobject") instanceof DynamicObject) {
                    List<Map<String, String>> inputdynprop = (List<Map<String, String>>) map.get("inputdynprop");
                    Set<String> propColumns = res.computeIfAbsent(number, e -> new HashSet<>());
                    for (Map<String, String> prop : inputdynprop) {
                        propColumns.add(prop.get("number"));
                    }
                    res.put(number, propColumns);
                } else {
                    res.put(number, new HashSet<>());
                }
            }
        }
        LOG.info("CoordinationService.getSceneInputParam:{}", JSON.toJSONString(res));
        return res;
    }

    /**
     * 校验考勤档案下拉字段的可选范围，目前不做校验，始终返回空结果
     */
    public Map<String, String> checkSchedule(long orgId, Map<String, Set<Long>> scheduleIdMap) {
        return Maps.newHashMapWithExpectedSize(0);
    }

    /**
     * Gives every type enum, formula included, a model whose setEmpty is TRUE, FALSE or null, and
     * the list replaces the wrapper's model list.
     */
    public void initNoMatchRules(DynamicObject newAttFile, TranChangeWrapper tranChangeWrapper) {
        DynamicObject dynamicObject = CONF_HELPER.loadSingle(tranChangeWrapper.getConfigId());

        DynamicObjectCollection entryDys = dynamicObject.getDynamicObjectCollection("entryentity");
        // Entries are indexed by type code; if a code repeats, the first entry is kept.
        Map<String, DynamicObject> map = entryDys.stream().collect(Collectors.toMap(entryDy -> entryDy.getString("type"),
                entryDy -> entryDy, (a, b) -> a));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("brm_policy_edit");

        // Policy ids are deduplicated before the lookup, and an id of 0 is simply not found in the
        // result.
        Object[] array = entryDys.stream().map(entryDy -> entryDy.getLong("policy")).distinct().toArray();
        DynamicObject[] policyDys = helper.queryOriginalArray("id, retrundefault",
                new QFilter[]{new QFilter("id", "in", array)});
        Map<Long, Boolean> policyMap = Arrays.stream(policyDys)
                .collect(Collectors.toMap(policyDy -> policyDy.getLong("id"),
                        policyDy -> policyDy.getBoolean("retrundefault"), (a, b) -> a));

        List<CoordinationConfigModel> list = Lists.newArrayListWithExpectedSize(10);

        for (CoordinationConfTypeEnums typeEnums : CoordinationConfTypeEnums.values()) {

            CoordinationConfigModel model = new CoordinationConfigModel();
            model.setCoordinationConfTypeEnums(typeEnums);

            DynamicObject scheduleDy = map.get(typeEnums.getCode());
            if (scheduleDy != null) {
                String policyJson = scheduleDy.getString("policyjson");
                long policyId = scheduleDy.getLong("policy");
                // With neither an inline policy JSON nor a stored policy, only the nomatchrules
                // choice decides: "B" means clear the field, anything else means keep it.
                if (HRStringUtils.isEmpty(policyJson) && policyId == 0) {
                    if("B".equals(scheduleDy.getString("nomatchrules"))){
                        model.setSetEmpty(Boolean.TRUE);
                    }else {
                        model.setSetEmpty(Boolean.FALSE);
                    }
                } else {
                    Object defaultResultAp;
                    // The inline JSON takes precedence; otherwise the stored policy's
                    // retrundefault flag decides whether the policy returns a default.
                    if (HRStringUtils.isNotEmpty(policyJson)) {
                        defaultResultAp = JSON.parseObject(policyJson, Map.class).get("defaultresultap");
                    } else {
                        defaultResultAp = policyMap.get(policyId);
                    }
                    String fieldStr = CoordinationConfTypeEnums.getRightDependencyFieldStr(typeEnums.getCode());
                    // For example, retrundefault false and an empty dependency field give TRUE
                    // when nomatchrules is "B" and FALSE otherwise. A default-returning policy or
                    // a filled field gives null. A non-Boolean defaultresultap value counts as not
                    // returning a default.
                    if (!Boolean.TRUE.equals(defaultResultAp) && ObjectUtils.isEmpty(newAttFile.get(fieldStr))) {
                        if("B".equals(scheduleDy.getString("nomatchrules"))){
                            model.setSetEmpty(Boolean.TRUE);
                        }else {
                            model.setSetEmpty(Boolean.FALSE);
                        }
                    } else {
                        model.setSetEmpty(null);
                    }
                }

            } else {
                // A type with no entry in the configuration is never cleared.
                model.setSetEmpty(Boolean.FALSE);
            }
            list.add(model);
        }
        tranChangeWrapper.setCoordinationConfigModelList(list);
    }
}
