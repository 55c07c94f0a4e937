/*
 * Provides static helpers for the rule-engine pages: daily name counters kept in the "wtp" app
 * cache, opening the embedded rule-engine child form, filling that form from a stored policy, and
 * validating rule JSON with error display. The parent page calls genShowRuleEngingPage, which
 * passes planFlag, ruleset, policy and removeOldOtScene as custom parameters; the child later
 * reads ruleset, policy and removeOldOtScene in initViewAndEidtData to load the policy. When
 * removeOldOtScene is true, the loaded policy's result JSON is rewritten in memory before it
 * reaches the view, so entries with param "otscene" are turned into time-cut references or
 * dropped. Status helpers map the page's status field and fromPage parameter to an
 * OperationStatus.
 */
package kd.wtc.wtp.business.ruleenging;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.hr.ruleengine.controls.DefaultResult;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.DateUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.toolkit.utils.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.cache.IWTCAppCache;
import kd.wtc.wtbs.common.cache.WTCCache;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.overtime.OverworkRuleUtil;
import kd.wtc.wtp.common.constants.RuleEngingConstants;
import kd.wtc.wtp.common.ruleengine.RuleEngineValidatorVo;
import kd.wtc.wtp.constants.timecut.TimeCutConstants;

/**
 * @desc 规则引擎相关工具类
 */
public class RuleEngingService implements RuleEngingConstants {

    private static final Log log = LogFactory.getLog(RuleEngingService.class);

    /**
     * Prefix of the cache keys that hold the per-day counters read and advanced by getCountStr.
     */
    private static final String RULEENGING = "ruleenging";

    /**
     * Returns the single instance held by the nested holder class; only customValidator needs an
     * instance, the other helpers are static.
     */
    public static RuleEngingService getInstance() {
        return RuleEngingService.Instance.instance;
    }

    private static class Instance {

        /**
         * Built when the holder class is first used, which the JVM does once and without extra
         * locking.
         */
        private static RuleEngingService instance = new RuleEngingService();
    }

    /**
     * 自定义获取策略名称的编码规则
     * 
     * @return 编码规则
     */
    public static String getPolicyName(String planName) {
        // The result is planName, an underscore and a four-digit counter for today, e.g.
        // "Plan_0003" on the third call of the day.
        String dateStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        String code = getCountStr(dateStr);
        return planName + "_" + code;
    }

    /**
     * 通过编码规则获取编号
     *
     * @return 编码规则
     */
    public static String getCodeRuleNumber() {
        // Builds an empty wtp_ruleenging object only so the code-rule service has an entity to
        // generate the next number against.
        ICodeRuleService coderule = ServiceFactory.getService(ICodeRuleService.class);
        MainEntityType wttePairTimeType = MetadataServiceHelper.getDataEntityType("wtp_ruleenging");
        DynamicObject pairTimeDynamicObject = new DynamicObject(wttePairTimeType);
        // 获取要生成的编码号
        return coderule.getNumber("wtp_ruleenging", pairTimeDynamicObject, null);
    }

    /**
     * 自定义获取策略名称的编码规则
     *
     * @return 编码规则
     */
    public static String getRuleName() {
        // The counter key here includes the "WTC_RULE_" prefix, so rule names and policy names
        // count separately on the same day.
        String dateStr = "WTC_RULE_" + DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        String code = getCountStr(dateStr);
        return dateStr + code;
    }

    /**
     * Synchronized so two callers in this JVM cannot read the same cached count and produce the
     * same code.
     */
    private static synchronized String getCountStr(String dateStr) {
        IWTCAppCache wtcCache;
        String countStr;
        try {
            // If the cache cannot be reached or read, the code falls back to the first four digits
            // of a fresh global id, and nothing is stored.
            wtcCache = WTCCache.get("wtp");
            countStr = (String)wtcCache.get(RULEENGING + dateStr, String.class);
        } catch (Exception e) {
            return String.valueOf(DB.genGlobalLongId()).substring(0, 4);
        }

        DecimalFormat dft = new DecimalFormat("0000");
        int count;
        // A missing or empty entry starts the day at 1; otherwise the stored text is parsed and
        // incremented, e.g. "0007" becomes 8.
        if (HRStringUtils.isEmpty(countStr)) {
            count = 1;
        } else {
            count = Integer.parseInt(countStr) + 1;
        }
        // The "0000" pattern pads to four digits, so 8 becomes "0008"; counts above 9999 come out
        // with five digits.
        String code = dft.format(count);
        // The padded string is written back so that the next call reads it and continues from it.
        wtcCache.put(RULEENGING + dateStr, code);
        return code;
    }

    public static void genShowRuleEngingPage(IFormView view) {
        DynamicObject pageDy = (DynamicObject)view.getModel().getDataEntity();
        Object policyid = pageDy.get("policyid");

        // The plan flag comes from the current form id; only the overtime plan is remapped below.
        String planFlag = RuleEngingConstants.Plan.getPlanFlagByFormId(view.getFormShowParameter().getFormId());
        boolean removeOldOtScene = false;
        if (RuleEngingConstants.Plan.otp.getPlanFlag().equals(planFlag)) {// 加班规则
            // Policies already of the third overtime kind use the otp3 flag; an unlocked view also
            // gets otp3 and asks the child to strip old overtime scenes from the results.
            if (OverworkRuleUtil.policyidIsOt3(policyid)) {// 加班规则-加班规则3
                planFlag = RuleEngingConstants.Plan.otp3.getPlanFlag();
            } else if (!WTCHisService.isLock(view)) {// 创建新的加班策略
                planFlag = RuleEngingConstants.Plan.otp3.getPlanFlag();
                removeOldOtScene = true;
            }
        }

        // Opens wtp_ruleenging inside the container flexpanelap1 of this view rather than as a
        // separate window.
        FormShowParameter parameters = new FormShowParameter();
        parameters.setFormId("wtp_ruleenging");
        parameters.getOpenStyle().setTargetKey("flexpanelap1");
        parameters.getOpenStyle().setShowType(ShowType.InContainer);
        parameters.setShowTitle(false);
        parameters.setCustomParam("planFlag", planFlag);
        parameters.setCustomParam("ruleset", pageDy.getString("setruleway"));
        parameters.setCustomParam("policy", policyid);
        parameters.setCustomParam("removeOldOtScene", removeOldOtScene);
        parameters.setCustomParam("iscopy", view.getFormShowParameter().getCustomParam("iscopy"));
        // The child form takes the status derived from this parent page before any operation runs.
        parameters.setStatus(RuleEngingService.getFormStatus(view, false));
        parameters.setParentPageId(view.getPageId());
        view.showForm(parameters);
        // The child page id is known only after showForm, so it is cached afterwards for later
        // lookups of the child.
        view.getPageCache().put("childpageid", parameters.getPageId());
    }

    /**
     * Only policyid is assigned here, from a fresh global id; no number or name is written.
     */
    public static void setPolicyNumberAndName(IDataModel model) {
        long policyId = DB.genGlobalLongId();
        model.setValue("policyid", policyId);

        AbstractFormDataModel dataModel = (AbstractFormDataModel)model;
        // Rows without data are cleared inside a beginInit/endInit bracket on the form model.
        dataModel.beginInit();
        dataModel.clearNoDataRow();
        dataModel.endInit();
    }

    public static void initViewAndEidtData(IFormView view, DefaultResult defaultResult) {
        FormShowParameter parameter = view.getFormShowParameter();
        String association = (String)parameter.getCustomParam("ruleset");
        // Only the ruleset value "2" loads stored rules; any other value, including null, leaves
        // the page as it is.
        if (!"2".equals(association)) {
            return;
        }
        DynamicObject policyDy = RuleEngingHelper.queryRuleEngingByPlanId(parameter.getCustomParam("policy"));

        if (policyDy == null) {
            return;
        }

        // Must run before the view is filled, because it rewrites the loaded policy's result
        // strings that are copied below.
        removeOldOtScene(parameter, policyDy);

        setViewAndEidtInitData(policyDy, view, defaultResult);
    }

    /**
     * Copies the policy name, default-result flag and rule rows from the stored policy into the
     * page model.
     */
    private static void setViewAndEidtInitData(DynamicObject policyDy, IFormView view, DefaultResult defaultResult) {
        DynamicObject pageDy = (DynamicObject)view.getModel().getDataEntity();
        pageDy.set("policy", policyDy.getString("name"));
        boolean isRetrunDefault = policyDy.getBoolean("retrundefault");
        pageDy.set("retrundefault", isRetrunDefault);
        String defaultResultStr = policyDy.getString("results");
        // The default-result control is set only when the flag is on, the stored text is non-empty
        // and a control was passed.
        if (isRetrunDefault && HRStringUtils.isNotEmpty(defaultResultStr) && defaultResult != null) {
            defaultResult.setValue(defaultResultStr);
        }
        // Existing rows are deleted first so that reloading does not append the stored rules a
        // second time.
        view.getModel().deleteEntryData("entryrulelist");
        DynamicObjectCollection entryDys = policyDy.getDynamicObjectCollection("entryrulelist");
        TableValueSetter vs = new TableValueSetter(new String[0]);
        AbstractFormDataModel abstractFormDataModel = (AbstractFormDataModel)view.getModel();
        abstractFormDataModel.beginInit();
        // Each stored entry becomes one row at index i; the stored ruledescription field is
        // written to ruledescript, and the two preview columns are rendered from the condition and
        // result JSON.
        for (int i = 0; i < entryDys.size(); ++i) {

            DynamicObject entryDy = (DynamicObject)entryDys.get(i);

            TableValueSetter tableValueSetter = vs.addRow(new Object[0]);

            tableValueSetter.set("rulenumber", entryDy.getString("rulenumber"), i);
            tableValueSetter.set("rulename", entryDy.getString("rulename"), i);
            tableValueSetter.set("ruledescript", entryDy.getString("ruledescription"), i);
            tableValueSetter.set("ruleenable", entryDy.getBoolean("ruleenable"), i);
            tableValueSetter.set("ruleorder", entryDy.getInt("ruleorder"), i);
            tableValueSetter.set("filtercondition", entryDy.getString("filtercondition"), i);
            tableValueSetter.set("filterresult", entryDy.getString("filterresult"), i);
            tableValueSetter.set("filterconditionpreview",
                RulePreviewUtil.getConditionPreviewStr(entryDy.getString("filtercondition")), i);
            tableValueSetter.set("filterresultpreview", RulePreviewUtil.getResultPreviewStr(entryDy.getString("filterresult")), i);
        }
        abstractFormDataModel.clearNoDataRow();
        // Rows are created in one batch after all values are collected, then endInit closes the
        // bracket and updateView refreshes the grid.
        abstractFormDataModel.batchCreateNewEntryRow("entryrulelist", vs);
        abstractFormDataModel.endInit();
        view.updateView("entryrulelist");
    }

    public static IWTCAppCache getCache() {
        return WTCCache.get("wtp");
    }

    public static boolean checkRuleEngingEnableSet() {
        // Always returns false, whatever the configuration.
        return false;
    }

    public static boolean checkRuleEngingAssociation(long id) {
        // An id of 0 returns false without a query; otherwise true only when a policy is found and
        // its ruleset is "2".
        if (id == 0L) {
            return false;
        }
        DynamicObject dy = RuleEngingHelper.queryPolicyDataByPlanId(id);
        return dy != null && "2".equals(dy.getString("ruleset"));
    }

    public static DynamicObject parseDynamicObjectJson(String data, String formId) {
        // The result is always a new instance of formId's type; blank input returns it with
        // default values, anything else is deserialized into it.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
        DynamicObject dataEntity = (DynamicObject)entityType.createInstance();
        if (StringUtils.isNotBlank(data)) {
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(entityType);
            DcJsonSerializer jser = new DcJsonSerializer(binder);
            dataEntity = (DynamicObject)jser.deserializeFromString(data, dataEntity);
        }
        return dataEntity;
    }

    public static String convertDynamicObjectToJson(DynamicObject dataEntity) {
        // Non-database properties and default values are included, so the text carries every
        // field, not only stored ones; parseDynamicObjectJson reads this text back.
        DynamicObjectSerializationBinder binder =
            new DynamicObjectSerializationBinder(dataEntity.getDynamicObjectType());
        binder.setOnlyDbProperty(false);
        binder.setSerializeDefaultValue(true);
        DcJsonSerializer jser = new DcJsonSerializer(binder);
        return jser.serializeToString(dataEntity, (Object)null);
    }

    /**
     * 校验结果集
     * 
     * @param resultJson
     * @return
     */
    public static boolean validRuleResult(IFormView view, BeforeDoOperationEventArgs args, String resultJson) {
        // Each valid* method delegates the check to RuleValidateUtil and passes the outcome to
        // showErrorNotification, returning whether validation passed.
        RuleValidateInfo info = RuleValidateUtil.validRuleResult(resultJson);
        return showErrorNotification(view, args, info);
    }

    public static boolean validDefaultResult(IFormView view, BeforeDoOperationEventArgs args, String resultJson) {
        RuleValidateInfo info = RuleValidateUtil.validDefaultResult(resultJson);
        return showErrorNotification(view, args, info);
    }

    public static boolean validCondition(IFormView view, BeforeDoOperationEventArgs args, String conditionJson) {
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditionJson);
        return showErrorNotification(view, args, info);
    }

    private static boolean showErrorNotification(IFormView view, BeforeDoOperationEventArgs args,
        RuleValidateInfo info) {
        // On failure the operation is cancelled with the message list when event args are given,
        // and the view shows the same messages either way; a null args allows use outside an
        // operation.
        if (!info.isSuccess()) {
            if (args != null) {
                args.setCancel(true);
                args.setCancelMessage(info.getMsgList().toString());
            }
            view.showErrorNotification(info.getMsgList().toString());
        }
        return info.isSuccess();
    }

    /**
     * 校验兜底结果
     * 
     * @param conditionJson
     * @return
     */
    public static Map<String,Object> validDefaultResult(String conditionJson) {
        // Unlike the overload above, no view is touched: the caller gets a two-entry map with keys
        // isSuccess and msg.
        RuleValidateInfo ruleValidateInfo = RuleValidateUtil.validDefaultResult(conditionJson);
        Map<String,Object> map = Maps.newHashMapWithExpectedSize(2);
        map.put("isSuccess", ruleValidateInfo.isSuccess());
        map.put("msg", ruleValidateInfo.getMsgList());
        return map;
    }

    /**
     * 获取单据显示状态
     *
     * @param view
     * @param isAfterDo 是否操作后
     * @return status
     */
    public static OperationStatus getFormStatus(IFormView view, boolean isAfterDo) {
        String status = view.getModel().getDataEntity().getString("status");
        String fromPage = (String)view.getFormShowParameter().getCustomParams().get("fromPage");

        OperationStatus operationStatus;
        // Status "A" opens for edit, "B" and "C" open read-only, and any other value opens as a
        // new record.
        switch (status) {
            case "A":
                operationStatus = OperationStatus.EDIT;
                break;
            case "B":
                operationStatus = OperationStatus.VIEW;
                break;
            case "C":
                operationStatus = OperationStatus.VIEW;
                break;
            default:
                operationStatus = OperationStatus.ADDNEW;
                break;
        }

        // fromPage overrides the stored status: "revise" gives EDIT before the operation and VIEW
        // after it, e.g. status "B" with isAfterDo false yields EDIT, while "openVersionPage"
        // always gives VIEW.
        if (HRStringUtils.equals(fromPage, "revise")) {
            if (isAfterDo) {
                operationStatus = OperationStatus.VIEW;
            } else {
                operationStatus = OperationStatus.EDIT;
            }
        } else if (HRStringUtils.equals(fromPage, "openVersionPage")) {
            operationStatus = OperationStatus.VIEW;
        }

        return operationStatus;
    }

    /**
     * 当前方案日期和规则生效日期做对比
     * 
     * @param resultJson 结果集
     * @param bsed 当前日期
     * @param ruleFormId 各方案传入规则的页面
     * @param planName 方案名称
     * @param ruleLabelName 提示语中的引用的内容
     * @return 返回提示内容
     */
    public static String compareBsedWithPlanFirstBsed(String resultJson, Date bsed, String ruleFormId, String planName,
        String ruleLabelName) {
        // Returns the empty string, meaning no warning, when the date, form id or result JSON is
        // missing.
        if (bsed == null || HRStringUtils.isEmpty(ruleFormId) || HRStringUtils.isEmpty(resultJson)) {
            return "";
        }
        RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);

        // Keeps results whose param contains ruleFormId; only the first match is used further.
        List<ResultInfo> collect = ruleResultInfo.getResultList().stream()
            .filter(resultInfo -> resultInfo.getParam().contains(ruleFormId)).collect(Collectors.toList());
        if (collect.isEmpty()) {
            return "";
        }

        String value = collect.get(0).getValue();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ruleFormId);
        // The value is a comma-separated id list, e.g. "101,102" becomes [101, 102]; a non-numeric
        // part makes Long.valueOf throw NumberFormatException.
        String[] idArrays = value.split(",");
        List<Long> idList = Arrays.stream(idArrays).map(Long::valueOf).collect(Collectors.toList());
        DynamicObject[] ruleDataDys =
            helper.queryOriginalArray("firstbsed, name", new QFilter[] {new QFilter("id", "in", idList)});

        for (DynamicObject ruleDataDy : ruleDataDys) {
            Date firstBsed = ruleDataDy.getDate("firstbsed");
            // A rule without firstbsed is treated as starting on bsed, so it never triggers the
            // warning.
            firstBsed = firstBsed == null ? bsed : firstBsed;
            // The first rule whose earliest start date is later than bsed produces a message built
            // from the label, the rule name and the plan name; later rules are not checked.
            if (bsed.compareTo(firstBsed) < 0) {
                return String.format(
                    ResManager.loadKDString("%1$s“%2$s”的最早生效日期晚于当前%3$s的生效日期。", "RuleEngingService_1",
                        "wtc-wtp-business", new Object[0]),
                    ruleLabelName, ruleDataDy.getString("name"), planName);
            }
        }
        return "";
    }

    /**
     * 自定义校验
     * 
     * @param resultJson
     * @param planFlag
     * @return
     */
    public String customValidator(String resultJson, String planFlag, Date startDate) {
        // Validator classes are looked up by plan flag; plans without an enum entry skip custom
        // validation and get the empty string.
        RuleEngineValidatorEnum engineValidatorEnum = RuleEngineValidatorEnum.getEnumByPlanType(planFlag);
        RuleEngineValidator validator;
        if (engineValidatorEnum != null) {
            try {
                // The validator is created by reflection through its no-argument constructor; a
                // missing class or failed construction is logged and a fixed error text is
                // returned instead of a validation message.
                Class<?> validatorClass = Class.forName(engineValidatorEnum.getClassName());
                validator = (RuleEngineValidator)validatorClass.newInstance();
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                log.error("ruleenine.customvalidator error.", e);
                return "ruleenine.customvalidator error.";
            }
            RuleEngineValidatorVo engineValidatorVo = new RuleEngineValidatorVo();
            // The start date reaches the validator as bsed on the value object, alongside the
            // parsed result list.
            engineValidatorVo.setBsed(startDate);
            RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);
            List<ResultInfo> resultInfoList = ruleResultInfo.getResultList();
            return validator.validator(resultInfoList, engineValidatorVo);
        } else {
            return "";
        }
    }

    /**
     * 此方法只清除传入数据，不会影响库中数据
     * 将结果集中的加班场景替换为对应的工时切分配置
     * @param parameter
     * @param policyDy
     */
    private static void removeOldOtScene(FormShowParameter parameter, DynamicObject policyDy) {
        // A missing removeOldOtScene parameter counts as false, so the policy is left unchanged.
        if (parameter.getCustomParam("removeOldOtScene") != null
            && (boolean)parameter.getCustomParam("removeOldOtScene")) {
            boolean returnDefault = policyDy.getBoolean("retrundefault");
            String defaultResultStr = policyDy.getString("results");
            // The default result is rewritten only when the policy returns defaults and has result
            // text; every rule entry's filterresult is rewritten regardless.
            if (returnDefault && HRStringUtils.isNotEmpty(defaultResultStr)) {
                policyDy.set("results", cleanOldOtSceneByRuleStr(defaultResultStr));
            }
            DynamicObjectCollection entryDys = policyDy.getDynamicObjectCollection("entryrulelist");
            for (DynamicObject entryDy : entryDys) {
                entryDy.set("filterresult", cleanOldOtSceneByRuleStr(entryDy.getString("filterresult")));
            }
        }
    }

    private static String cleanOldOtSceneByRuleStr(String ruleJsonStr) {
        // Null or empty input is returned unchanged.
        if (WTCStringUtils.isEmpty(ruleJsonStr)) {
            return ruleJsonStr;
        }

        JSONObject parseJson = JSONObject.parseObject(ruleJsonStr);
        JSONArray resultList = parseJson.getJSONArray("resultList");

        for (Object ruleEntryResult : resultList) {
            JSONObject ruleEntry = (JSONObject)ruleEntryResult;
            // A scene entry is converted only when its value holds exactly one non-empty number
            // with an entry in OLD_AND_NEW_MAP, e.g. "5" if mapped; a value such as "1,2" is left
            // as an otscene entry.
            if ("otscene".equals(ruleEntry.getString("param"))) {
                String oldScene = ruleEntry.getString("value");
                String[] oldSceneValues = oldScene.split(",");
                List<Integer> oldSceneList = Arrays.stream(oldSceneValues).filter(WTCStringUtils::isNotEmpty)
                    .map(scene -> Integer.valueOf(scene)).collect(Collectors.toList());
                if (WTCCollections.isNotEmpty(oldSceneList) && oldSceneList.size() == 1) {
                    Integer oldSceneType = oldSceneList.get(0);
                    if (TimeCutConstants.OLD_AND_NEW_MAP.containsKey(oldSceneType)) {
                        Long timeCutId = TimeCutConstants.OLD_AND_NEW_MAP.get(oldSceneType);
                        // The mapped time-cut record is loaded to fill the displayed name and its
                        // id; the entry is edited in place, so its param no longer equals
                        // "otscene".
                        DynamicObject timeCutDy = HRBaseServiceHelper.create("wtp_timecut").loadSingle(timeCutId);
                        ruleEntry.put("displayParam",
                            ResManager.loadKDString("工时切分配置", "RuleEngingService_2", "wtc-wtp-business", new Object[0]));
                        ruleEntry.put("param", "timecut.wtp_timecut.id");
                        ruleEntry.put("paramType", "dynamicObject");
                        ruleEntry.put("displayValue", timeCutDy.getString("name"));
                        ruleEntry.put("value", timeCutDy.getString("id"));
                    }
                }
            }
        }

        // Converted entries survive this removal because their param changed; any otscene entry
        // still present, unmapped or multi-valued, is dropped.
        resultList.removeIf(ruleEntryItem -> "otscene".equals(((JSONObject)ruleEntryItem).getString("param")));

        // If nothing remains the result is the empty string rather than JSON with an empty list.
        if (WTCCollections.isEmpty(resultList)) {
            return "";
        }
        // Remaining entries are renumbered 0 to n-1 so their index values have no gaps after
        // removal.
        for (int i = 0; i < resultList.size(); i++) {
            JSONObject entry = (JSONObject) resultList.get(i);
            entry.put("index", i);
        }
        // The output holds only the resultList key; other top-level keys of the input are not
        // copied.
        JSONObject result = new JSONObject();
        result.put("resultList", resultList);
        return JSONObject.toJSONString(result);
    }
}
