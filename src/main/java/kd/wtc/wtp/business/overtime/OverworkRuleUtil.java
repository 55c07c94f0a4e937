/*
 * Shared helpers for overtime rule forms. They restrict F7 base-data pickers to items first
 * effective on or before the form's effective date (bsed), fill the four attendance-item fields
 * from a preset table keyed by overtime type, check required fields, and copy field values between
 * the form model and a ChildInfo. listenF7 and setFilter take the same property set: listenF7
 * attaches a listener to those fields, and setFilter applies the date filter when an F7 event
 * arrives for one of them. The preset table is built once in the static initializer and read
 * through getOtTypeMapping. Other checks read form state, or query the rule engine and the
 * time-cut configuration, to decide editability, visibility and date consistency.
 */
package kd.wtc.wtp.business.overtime;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.predata.wtbd.PreBrmScene;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataOtType;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.ruleenging.RuleEngingHelper;
import kd.wtc.wtp.common.ot.ChildInfo;

/**
 * @Description 加班规则共用工具
 */
public class OverworkRuleUtil {


    private static final Log LOG = LogFactory.getLog(OverworkRuleUtil.class);

    /**
     * 首次启用日期 <= 生效日期
     * 监听必填加班计算项
     *
     * @param propertySet 输入属性集合
     * @param iFormView   界面元素视图
     * @param beforeF7SelectListener 选择项的列表
     */
    public static void listenF7(Set<String> propertySet, IFormView iFormView, BeforeF7SelectListener beforeF7SelectListener) {
        // Each property must name a base-data field control on the view, because the control is
        // used as a BasedataEdit; the same listener instance is attached to all of them.
        propertySet.forEach(property -> {
            BasedataEdit fieldEdit = iFormView.getControl(property);
            fieldEdit.addBeforeF7SelectListener(beforeF7SelectListener);
        });
    }


    /**
     * 首次启用日期 <= 生效日期
     * @param propertySet 输入属性集合
     * @param iFormView  界面元素视图
     * @param beforeF7SelectEvent 选择项事件
     */
    public static void setFilter(Set<String> propertySet, IFormView iFormView, BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // Events for fields outside the set are left untouched, so one listener can serve a whole
        // form.
        if (propertySet.contains(fieldKey)) {
            // Without an effective date there is nothing to compare against, so the picker is
            // cancelled and a tip is shown instead of an unfiltered list opening.
            if (iFormView.getModel().getValue("bsed") == null) {
                iFormView.showTipNotification(ResManager.loadKDString("请先填写“生效日期”。", "OverworkRuleUtil_0", "wtc-wtp-business", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();

            // Replaces the list filter with firstbsed <= bsed. For example, with bsed set to the
            // 10th of a month, an item first effective on the 11th is hidden and one first
            // effective on the 10th is listed.
            showParameter.getListFilterParameter().setFilter(new QFilter("firstbsed", "<=", iFormView.getModel().getValue("bsed")));

        }
    }

    // 加班类型的三套预置内容
    private static Map<Long, Map<String, Long>> otTypeMapping = Maps.newHashMapWithExpectedSize(3);
    /**
     * The four attendance-item fields that vailMustInputAttItem always requires; they are also the
     * keys of each inner map in otTypeMapping.
     */
    private static Set<String> mustInputAttItem = Sets.newHashSet("originalprj","originalcalprj","subprj","resultprj");
    // 加载加班类型预置内容
    static {

        // Each inner map ties the four item fields to preset attendance items for one overtime
        // type; the three maps differ only in which preset items they use.
        Map<String, Long> workDay = new HashMap<String, Long>(16);
        workDay.put("originalprj", PreDataAttItem.PD_OT_1010_S);
        workDay.put("originalcalprj", PreDataAttItem.PD_OT_1020_S);
        workDay.put("subprj", PreDataAttItem.PD_OT_1030_S);
        workDay.put("resultprj", PreDataAttItem.PD_OT_1100_S);

        Map<String, Long> restDay = new HashMap<String, Long>(16);
        restDay.put("originalprj", PreDataAttItem.PD_OT_1040_S);
        restDay.put("originalcalprj", PreDataAttItem.PD_OT_1050_S);
        restDay.put("subprj", PreDataAttItem.PD_OT_1060_S);
        restDay.put("resultprj", PreDataAttItem.PD_OT_1110_S);

        Map<String, Long> offDay = new HashMap<String, Long>(16);
        offDay.put("originalprj", PreDataAttItem.PD_OT_1070_S);
        offDay.put("originalcalprj", PreDataAttItem.PD_OT_1080_S);
        offDay.put("subprj", PreDataAttItem.PD_OT_1090_S);
        offDay.put("resultprj", PreDataAttItem.PD_OT_1150_S);

        // The outer key is the preset overtime type id, and each value is the matching map built
        // above.
        otTypeMapping.put(PreDataOtType.PD_1010_S, workDay);
        otTypeMapping.put(PreDataOtType.PD_1020_S, restDay);
        otTypeMapping.put(PreDataOtType.PD_1030_S, offDay);
    }

    /**
     * Description: 获取加班类型预置内容映射
     * @param otTypeId 加班类型
     * @return 当[加班类型=工作日加班][加班类型=休息日加班][加班类型=节假日加班]时，预设对应的考勤项目。
     */
    public static Map<String, Long> getOtTypeMapping(Long otTypeId) {
        // Only ids in PreDataOtType.PRESET_ARR are looked up; any other id, including null, gets
        // an immutable empty map.
        if (PreDataOtType.PRESET_ARR.contains(otTypeId)) {
            return otTypeMapping.get(otTypeId);
        }
        return Collections.emptyMap();
    }

    /**
     * Description: 设置加班类型携带的四类考勤项目默认值
     *
     * @param formView 页面对象
     * @param otTypeId 单据加班类型id
     */
    public static void setDefaultVal(IFormView formView, Long otTypeId) {
        // For an overtime type that is not preset the map is empty, so all four fields are set to
        // null, which clears any earlier defaults rather than leaving them in place.
        IDataModel model = formView.getModel();
        Map<String, Long> attendItem = getOtTypeMapping(otTypeId);

        model.setValue("originalprj", attendItem.get("originalprj"));
        model.setValue("originalcalprj", attendItem.get("originalcalprj"));
        model.setValue("subprj", attendItem.get("subprj"));
        model.setValue("resultprj", attendItem.get("resultprj"));
    }

    /**
     * Description: 国际化口径映射
     *
     * @param name 实体字段标识
     * @return 国际化显示
     */
    public static String getMutiLangInfo(String name) {
        // Returns null for any key not covered below, so a field name needs a case here to get a
        // readable label in messages.
        String mutiLangInfo = null;
        switch (name) {
            case "originalprj":
                mutiLangInfo = ResManager.loadKDString("原始时长", "OverworkRuleUtil_1", "wtc-wtp-business", new Object[0]);
                break;
            case "originalcalprj":
                mutiLangInfo = ResManager.loadKDString("起算时长", "OverworkRuleUtil_2", "wtc-wtp-business", new Object[0]);
                break;
            case "subprj":
                mutiLangInfo = ResManager.loadKDString("扣减时长", "OverworkRuleUtil_3", "wtc-wtp-business", new Object[0]);
                break;
            case "resultprj":
                mutiLangInfo = ResManager.loadKDString("结果时长", "OverworkRuleUtil_4", "wtc-wtp-business", new Object[0]);
                break;
            case "otcompenmode":
                mutiLangInfo = ResManager.loadKDString("补偿方式", "OverworkRuleUtil_6", "wtc-wtp-business", new Object[0]);
                break;
            case "otbaseset":
                mutiLangInfo = ResManager.loadKDString("加班基础配置", "OverworkRuleUtil_7", "wtc-wtp-business", new Object[0]);
                break;
            case "overtimesub":
                mutiLangInfo = ResManager.loadKDString("扣减配置", "OverworkRuleUtil_8", "wtc-wtp-business", new Object[0]);
                break;
            case "bfroundingrule":
                mutiLangInfo = ResManager.loadKDString("舍入规则", "OverworkRuleUtil_9", "wtc-wtp-business", new Object[0]);
                break;
            default:
                break;
        }
        return mutiLangInfo;
    }

    /**
     * 校验必填项是否填写
     * @param fix 国际化前缀
     * @param formView 实体视图
     * return 是否通过
     */
    public static boolean vailMustInputAttItem(String fix,IFormView formView,Set<String> otherMustInput){
        // A missing view is logged and turned into a business exception that asks the user to
        // refresh.
        if (formView == null){
            LOG.warn("OverworkRuleUtil_vailMustInputAttItem form view can not be null");
            throw new KDBizException(ResManager.loadKDString("请重新刷新页面再操作。", "OverworkRuleUtil_10", "wtc-wtp-business", new Object[0]));
        }
        IDataModel model = formView.getModel();
        // Copies the static set, so adding the caller's extra fields never changes
        // mustInputAttItem for later calls.
        Set<String> validate = Sets.newHashSet(mustInputAttItem);
        if(!CollectionUtils.isEmpty(otherMustInput)){
            validate.addAll(otherMustInput);
        }
        // Stops at the first empty field and shows fix + label + "不能为空。". Because a HashSet has no
        // set order, which empty field is reported first is not fixed. An extra key gets a label
        // only if getMutiLangInfo has a case for it.
        for(String item : validate){
            Object value = model.getValue(item);
            if(value == null){
                String end = ResManager.loadKDString("不能为空。", "OverworkRuleUtil_5", "wtc-wtp-business", new Object[0]);
                formView.showTipNotification(fix+getMutiLangInfo(item)+end);
                return false;
            }
        }
        return true;
    }


    /**
     * Copies the form's base-data fields into childInfo as ids, where an empty field becomes 0,
     * and originalconf as a BigDecimal; originalconf must hold a BigDecimal or null, or the cast
     * fails.
     */
    public static void synViewValToChildInfo(IFormView formView,ChildInfo childInfo){
        IDataModel model = formView.getModel();
        childInfo.setoTCompenMode(getBaseIdByMode(model,"otcompenmode"));
        childInfo.setOriginalPrj(getBaseIdByMode(model,"originalprj"));
        childInfo.setOriginalConf((BigDecimal) model.getValue("originalconf"));
        childInfo.setOriginalCalPrj(getBaseIdByMode(model,"originalcalprj"));
        childInfo.setOverTimeSub(getBaseIdByMode(model,"overtimesub"));
        childInfo.setSubPrj(getBaseIdByMode(model,"subprj"));
        childInfo.setBfRoundingRule(getBaseIdByMode(model,"bfroundingrule"));
        childInfo.setResultPrj(getBaseIdByMode(model,"resultprj"));
    }

    /**
     * Writes childInfo back to the model. Every field is overwritten, so a null getter result
     * clears the matching form field.
     */
    public static void synChildInfoToView(IDataModel model,ChildInfo childInfo){
        model.setValue("otcompenmode",childInfo.getoTCompenMode());
        model.setValue("originalprj",childInfo.getOriginalPrj());
        BigDecimal originalConf = childInfo.getOriginalConf();
        // compareTo ignores scale, so 0 and 0.00 are both treated as zero and stored as null,
        // leaving the field blank instead of showing a zero factor.
        if(originalConf != null && originalConf.compareTo(BigDecimal.ZERO) != 0 ){
            model.setValue("originalconf",originalConf);
        }else{
            model.setValue("originalconf",null);
        }
        model.setValue("overtimesub",childInfo.getOverTimeSub());
        model.setValue("subprj",childInfo.getSubPrj());
        model.setValue("bfroundingrule",childInfo.getBfRoundingRule());
        model.setValue("resultprj",childInfo.getResultPrj());
        model.setValue("originalcalprj",childInfo.getOriginalCalPrj());
    }

    /**
     * Returns 0 for an empty field; a set value must be a DynamicObject with an id property.
     */
    private static long getBaseIdByMode(IDataModel model, String baseKey) {
        Object value = model.getValue(baseKey);
        if(value == null){
            return 0;
        }
        return ((DynamicObject)value).getLong("id");
    }

    /**
     * 判断该页面是否为加班方案编辑状态
     * @param view 视图
     * @return 结果
     */
    public static boolean otPlanIsEdit(IFormView view){
        boolean isEdit = false;
        // First check: a bill view in add-new or edit status counts as editing.
        if (view instanceof BillView && (OperationStatus.ADDNEW == ((BillView) view).getStatus() || OperationStatus.EDIT == ((BillView) view).getStatus())) {
            isEdit = true;
        }
        // When the view is also a BaseView, the bill status in its show parameter decides the
        // result and replaces the first check's answer.
        if (view instanceof BaseView) {
            BaseView ba = (BaseView) view;
            BaseShowParameter bas = ba.getFormShowParameter();
            isEdit =  BillOperationStatus.ADDNEW == bas.getBillStatus() || BillOperationStatus.EDIT == bas.getBillStatus();
        }
        return isEdit;
    }

    /**
     * 判断方案关联场景为加班V3
     * @param policyid 方案id
     * @return 是否为加班V3
     */
    public static boolean policyidIsOt3(Object policyid){
        // A plan with no rule engine record is treated as overtime V3, as is one whose scene.id
        // equals the V3 preset scene.
        DynamicObject policyDy =  RuleEngingHelper.queryRuleEngingByPlanId(policyid);
        return policyDy == null || PreBrmScene.PD_WTC_SCENE_OTP_V3.equals(policyDy.get("scene.id"));
    }

    /**
     * 判断加班方案关联的加班工时计算规则是否显示：
     * 使用历史加班规则、已选加班场景、未选工时切分配置且页面已锁定时不显示，其余情况显示。
     * @param view 视图
     * @return 是否显示
     */
    public  static boolean otPlanDisPlay(IFormView view) {
        // A page that is not locked counts as editable here.
        boolean isEdit = !WTCHisService.isLock(view);
        if ("1".equals(view.getModel().getValue("setruleway"))) { // 使用历史加班规则
            final boolean hasOtscene = view.getModel().getValue("otscene") != null;
            final boolean hasTimeCut = view.getModel().getValue("timecut") != null;
            // The rule is hidden only when all of these hold: setruleway is "1", an overtime scene
            // is chosen, no time cut is chosen and the page is locked. Every other combination
            // shows it.
            if (hasOtscene && !hasTimeCut && !isEdit) {
                return false;
            }else {
                return true;
            }
        }else {
            return true;
        }
    }

    /**
     * 检查所选工时切分配置的【日期类型时段】、【班次内时长】考勤项目的首次生效日期不晚于所选加班方案的生效日期，依次检查前者与后者。
     * @param timeCutId 工时切分配置id
     * @param beSd 加班方案的生效日期
     * @return 错误信息
     */
    public  static String checkTimeCutIdFirstBsed(Long timeCutId,Date beSd) {
        // A missing time-cut id or date means there is nothing to compare, and null means no
        // error.
        if (timeCutId == null) {
            return null;
        }
        if (beSd == null) {
            return null;
        }
        final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_timecut");
        final QFilter[] qFilters = new QFilter[]{
                new QFilter("id", "=", timeCutId)
        };
        // Loads each entry's date-type period, cut attendance item and the flag saying whether
        // that item is cut.
        final DynamicObject[] result = serviceHelper.query("id,timecutentry.datetypetime,timecutentry.cutattitem,timecutentry.iscutattitem", qFilters);
        if (result == null || result.length == 0) {
            return null;
        }
        // Entries are checked in order and the first failure is returned; within one entry the
        // date-type period is checked before the attendance item.
        for (DynamicObject timeCutDy : result) {
            final DynamicObjectCollection entry = timeCutDy.getDynamicObjectCollection("timecutentry");
            for (DynamicObject dy : entry) {
                final DynamicObject dateTypeTimeDy = dy.getDynamicObject("datetypetime");
                if(dateTypeTimeDy!=null) {
                    final Date dateTypeTimeBsEd = dateTypeTimeDy.getDate("firstbsed");
                    // Only a strictly later first-effective date fails. For example, firstbsed on
                    // the 5th with a plan date of the 5th passes, while the 6th returns the
                    // message.
                    if (dateTypeTimeBsEd != null && dateTypeTimeBsEd.compareTo(beSd) > 0) {
                        return ResManager.loadKDString("加班方案生效日期应晚于所选工时切分配置的“日期类型时段”生效日期。",
                                "OverworkRuleUtil_11",
                                "wtc-wtp-business", new Object[]{});
                    }
                }
                final DynamicObject cutAttItemDy = dy.getDynamicObject("cutattitem");
                // The attendance item's date is compared only when iscutattitem is true; an
                // unflagged item is ignored even if it is set.
                if (cutAttItemDy!=null && dy.getBoolean("iscutattitem")) {
                    final Date cutAttItemBsEd = cutAttItemDy.getDate("firstbsed");
                    if (cutAttItemBsEd != null && cutAttItemBsEd.compareTo(beSd) > 0) {
                        return ResManager.loadKDString("加班方案生效日期应晚于或等于所选工时切分配置的“班次内时长”考勤项目的生效日期。",
                                "OverworkRuleUtil_12",
                                "wtc-wtp-business", new Object[]{});
                    }
                }
            }
        }
        return null;
    }

    /**
     * 判断是否是工时切分配置
     * @param view 界面对象
     * @return 是否
     */
    public static boolean isNewTimeCut(IFormView view){
        // Reads values from the data entity directly rather than through model.getValue.
        DynamicObject pageDy =  view.getModel().getDataEntity();
        Object policyId = pageDy.get("policyid");
        // When setruleway is "2", the answer comes from the linked policy's rule-engine scene.
        if("2".equals(pageDy.getString("setruleway"))){
            // 使用加班引擎实现加班规则
            return policyidIsOt3(policyId);
        }
        // Otherwise the page counts as a time-cut configuration only when no overtime scene string
        // is set.
        return WTCStringUtils.isEmpty(pageDy.getString("otscene"));
    }
}
