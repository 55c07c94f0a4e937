/*
 * Embeds a person-filter child form into the attendance confirm rule bill and keeps its condition
 * in step with the bill, as one shared singleton. setPersonRange shows the child form in the
 * "flexperscope" container, preloads any saved condition from wtbd_perfilterconfig, and caches the
 * child page id under a caller-chosen key. beforeDoOperation and afterDoOperation use that same
 * key to find the child view again, so setPersonRange must run first. The first validates the
 * condition JSON before save or submit. The second stores it after a successful save or submit,
 * then refreshes or locks parts of the form for some other operations.
 */
package kd.wtc.wtp.business.attconfirm;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.personfilter.PersonFilterServiceImpl;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;

public class AttConfirmRuleHelper {
    private static final Log LOG = LogFactory.getLog(AttConfirmRuleHelper.class);

    /**
     * Lazy holder idiom: the JVM initializes this nested class only on the first getInstance call,
     * so exactly one helper is created without explicit locking.
     */
    private static class SingletonInstance {
        private static final AttConfirmRuleHelper SINGLETON = new AttConfirmRuleHelper();
    }

    public static AttConfirmRuleHelper getInstance() {
        return AttConfirmRuleHelper.SingletonInstance.SINGLETON;
    }

    /**
     * pageCacheStr is the cache key for the child page id and must be the same string later passed
     * as pageCacheId to the operation handlers; metaEntity and id together identify the saved
     * filter config.
     */
    public void setPersonRange(IFormView view, IDataModel model, IPageCache pageCache, String pageCacheStr
           , String metaEntity, long id) {
        //新建或者其他状态查看的时候需要从人员条件配置中读取一下条件配置（如果有的话）
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_perfilterconfig");
        QFilter qFilter = new QFilter("metanumber", "=", metaEntity);
        QFilter filter = new QFilter("basedataid", "=",id);
        // queryOne yields null when no config matches, which is why the preload below is guarded.
        DynamicObject conditions = hrBaseServiceHelper.queryOne("conditions",new QFilter[]{qFilter,filter});

        //已暂存状态下会进行人员范围的编辑，将可编辑的页面容器放到人员范围位置供用户编辑
        FormShowParameter formShowParameter = new FormShowParameter();
        // The child first inherits the parent form's status, which the check below may then
        // downgrade.
        formShowParameter.setStatus(view.getFormShowParameter().getStatus());
        formShowParameter.setFormId("wtbd_personfilter");
        formShowParameter.getOpenStyle().setTargetKey("flexperscope");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // Any bill status other than "A" forces the filter read-only, e.g. a bill with status "B"
        // opened in edit mode still shows the person range in VIEW.
        if (!"A".equals(model.getDataEntity().get("status")))
            formShowParameter.setStatus(OperationStatus.VIEW);
        view.showForm(formShowParameter);
        //缓存人员条件标识
        String pageId = formShowParameter.getPageId();
        // Caching the page id is what lets the save and submit handlers locate this embedded view
        // later, across requests.
        pageCache.put(pageCacheStr, pageId);

        // Without a saved config the control is left unset, so beforeDoOperation later finds no
        // value and cancels the save.
        if (Objects.nonNull(conditions)) {
            IFormView childView = view.getView(pageId);
            TargetCondition targetCondition = (TargetCondition) childView.getControl("targetconditionap");
            //设置值
            targetCondition.setValue(conditions.getString("conditions"));
        }
    }

    //保存或提交前判断目标条件是否正确
    public void beforeDoOperation(BeforeDoOperationEventArgs args, IPageCache pageCache, IFormView view,
                                  String pageCacheId){
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only save, submit and submitandaudit are validated; every other operation passes through
        // untouched.
        boolean contains = Arrays.asList("save", "submit", "submitandaudit").contains(operateKey);
        if (!contains)
            return;
        String childPageId = pageCache.get(pageCacheId);
        IFormView childView = view.getView(childPageId);
        TargetCondition targetCondition = (TargetCondition) childView.getControl("targetconditionap");
        String value = targetCondition.getValue();
        // Checks run in order: unsupported operator, then an empty expression list, then the
        // service check; a null value skips them all and cancels at the end.
        if (value != null){
            //目前不支持is_or_isSub的语义
            if (value.contains("is_or_isSub")){
                view.showTipNotification(ResManager.loadKDString("暂不支持“等于/...的下级”，请重新选择其他选项。", "AttConfirmRuleHelper_1", "wtc-wtp-formplugin"));
                args.setCancel(true);
                return;
            }
            // The JSON is deserialized here only to confirm that at least one condition expression
            // was filled in.
            RuleConditionInfo accessDto = WTCSerializationUtils.fromJsonString(value, RuleConditionInfo.class);
            //判断有没有按要求填写，如果没有，就返回错误
            List<ConditionExpressInfo> conditionExpressList = accessDto.getConditionExpressList();
            if (CollectionUtils.isEmpty(conditionExpressList)){
                view.showTipNotification(ResManager.loadKDString("请按要求填写“人员范围”。", "AttConfirmRuleHelper_2", "wtc-wtp-formplugin"));
                args.setCancel(true);
                return;
            }
            // An empty result map counts as a pass; otherwise a false "isSucess" entry cancels the
            // operation and shows the map's errorMsg.
            Map<String, Object> stringObjectMap = JudgeConditionService.checkConfigJson(value);
            if (!stringObjectMap.isEmpty() && !(Boolean) stringObjectMap.get("isSucess")) {
                view.showTipNotification(stringObjectMap.get("errorMsg").toString());
                args.setCancel(true);
            }
            return;
        }
        view.showTipNotification(ResManager.loadKDString("请按要求填写“人员范围”。", "AttConfirmRuleHelper_2", "wtc-wtp-formplugin"));
        args.setCancel(true);
    }

    //保存或提交后保存范围值
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs, IPageCache pageCache, IFormView view, IDataModel model,
                                 String pageCacheId){
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        List<String> operate = Arrays.asList("save", "submit", "submitandaudit");
        List<String> otherOperate = Arrays.asList("unsubmit", "unaudit");
        // Only a successful save, submit or submitandaudit persists the condition; a failed
        // operation returns before any write.
        if (operate.contains(operateKey)){
            boolean isSuccess = afterDoOperationEventArgs.getOperationResult().isSuccess();
            if (!isSuccess)
                return;
            String childPageId = pageCache.get(pageCacheId);
            IFormView childView = view.getView(childPageId);
            TargetCondition targetCondition = (TargetCondition) childView.getControl("targetconditionap");
            String value = targetCondition.getValue();
            Long pkValue = (Long) model.getDataEntity().getPkValue();
            if (value != null){
                // Both writes share this transaction handle; any exception marks it for rollback,
                // is logged and is rethrown as a business exception, and the handle is closed in
                // every case.
                TXHandle txHandle = TX.required();
                try {
                    String formId = ((BillShowParameter) view.getFormShowParameter()).getFormId();
                    // Stores the condition JSON against this bill's form id and primary key.
                    PersonFilterServiceImpl.getInstance().updateConfig(formId, value, pkValue);
                    HRBaseServiceHelper exPushHelper = new HRBaseServiceHelper(formId);
                    long id = model.getDataEntity().getLong("id");
                    QFilter qFilter = new QFilter("id", "=", id);
                    // Reloads the bill row by its id and writes it back through updateOne inside
                    // the same transaction.
                    DynamicObject configDyn = exPushHelper.loadDynamicObject(new QFilter[]{qFilter, qFilter});
                    if (configDyn != null) {
                        exPushHelper.updateOne(configDyn);
                    }
                } catch (Exception e) {
                    txHandle.markRollback();
                    LOG.warn("AttConfirmPushOpServiceImpl error :", e);
                    throw new KDBizException(AttConfirmKDString.getSystemErrorTips());
                } finally {
                    txHandle.close();
                }
            }
            // The view is refreshed after any successful save-type operation, even when no
            // condition was written.
            view.updateView();
        }
        //新增分录后锁定最后一行的接收人插件
        if ("pusnewentry".equals(operateKey)){
            // Disables recipientplugin on the newest row: with 3 rows it locks index 2, and an
            // empty entry falls back to index 0.
            int size = model.getEntryEntity("pussetentity").size();
            //不存在时就是0
            if (size == 0)
                view.setEnable(Boolean.FALSE, size, "recipientplugin");
            else
                view.setEnable(Boolean.FALSE, size - 1, "recipientplugin");
        }
        // unsubmit and unaudit only need a refresh so the form reflects the new bill status.
        if (otherOperate.contains(operateKey))
            view.updateView();
    }

}
