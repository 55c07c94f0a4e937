/*
 * Backs the pages that edit pay increment and decrement rules, as one shared instance. The parent
 * form's model holds rows in "entryentity", and each row has condition rows ("condsubentryentity")
 * and result rows ("resultsubentryentity"). Child pages are shown inside flex panels that are
 * inserted at runtime, and a page-cache map links each action id (a prefix plus a 0-based index)
 * to the child's page id. Later calls use that map to refresh, renumber, validate, copy back or
 * remove the children. Modal dialog results come back as maps and are written into entry rows, and
 * helper methods check rule-condition JSON, query stored rules and rebuild the display text of
 * rows.
 */
package kd.wtc.wtp.business.incrdecrrules;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.utils.WTCSheetUtil;

/**
 * Description 计薪加减项生成规则服务类
 */
public class IncDecConfService implements IncDecConfigConstants {

    /**
     * The close callback of the modal and embedded pages opened with this name goes to the class
     * it names. The action id passed with it tells the opened pages apart.
     */
    private final static String CALLBACK_CLASSNAME = "kd.wtc.wtp.formplugin.web.incrdecrrules.IncDecConfEdit";

    /**
     * 单例持有类
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialized the first time getInstance runs, so the instance is
         * created once and lazily, by the JVM's class-initialization rules.
         */
        private static final IncDecConfService INSTANCE = new IncDecConfService();
    }

    /**
     * 获取实例
     *
     * @return 返回 IncDecConfService 实例
     */
    public static IncDecConfService getInstance() {
        return IncDecConfService.InstanceHolder.INSTANCE;
    }

    /**
     * 锁定/解锁页面 设置操作列的显示和隐藏
     * @param view
     */
    public void setOpColumnShow(IFormView view) {
        // A null view is ignored and no column changes.
        if (view == null) {
            return;
        }
        // Exactly one of the two operation columns is shown: the read-only one when the page is
        // locked, and the editing one otherwise.
        final boolean lock = WTCHisService.isLock(view);
        view.setVisible(lock, new String[]{"operationcolumnapsee"});
        view.setVisible(!lock, new String[]{"operationcolumnap"});
    }

    /**
     * 加薪减薪生成规则子页面刷新
     *
     * @param view
     * @param cacheKey
     */
    public void refreshSubView(IFormView view, String cacheKey, boolean isTime) {
        WTCPageCache pageCache = new WTCPageCache(view);
        // The cached map links action ids to child page ids. If nothing is cached there are no
        // children and nothing is refreshed.
        Map<String, String> regularTimeCache = pageCache.get(cacheKey, Map.class);
        if (regularTimeCache == null) {
            return;
        }
        final Set<Map.Entry<String, String>> entries = regularTimeCache.entrySet();
        for (final Iterator<Map.Entry<String, String>> iterator = entries.iterator(); iterator.hasNext(); ) {
            final Map.Entry<String, String> next = iterator.next();
            String pageId = next.getValue();
            if (HRStringUtils.isNotEmpty(pageId)) {
                IFormView subView = view.getView(pageId);
                if (subView != null) {
                    // Takes a snapshot of the child's current values, so the child's refresh
                    // operation can put them back after it reloads.
                    HashMap<String, Object> oldData = new HashMap<>(4);
                    DynamicObject subDy = subView.getModel().getDataEntity(true);
                    DynamicObject item = subDy.getDynamicObject("curattitem");
                    // The attendance item is stored by id, and only when one is set.
                    if (!HRObjectUtils.isEmpty(item)) {
                        oldData.put("curattitem", item.getLong("id"));
                    }
                    oldData.put("indecrvalue", subDy.get("indecrvalue"));
                    oldData.put("indecrrel", subDy.get("indecrrel"));

                    // Only the time-based child pages carry a "regulartime" field.
                    if (isTime) {
                        oldData.put("regulartime", subDy.get("regulartime"));
                    }

                    // The snapshot must be set as a custom parameter before "refresh" runs,
                    // because that is where the child page reads it from. sendFormAction then
                    // sends the child's resulting actions out through the parent view.
                    subView.getFormShowParameter().setCustomParam("refreshdata", oldData);
                    subView.invokeOperation("refresh");
                    view.sendFormAction(subView);
                }
            }
        }
    }

    /**
     * 设置细节视图状态为VIEW
     * @param view
     * @return void
     */
    public void setFormStatus(IFormView view) {
        // 设置条件控件状态为VIEW
        TargetCondition control = (TargetCondition)view.getControl("targetconditionap");
        // Pages without the condition control are left unchanged.
        if (control == null) {
            return;
        }
        boolean isView = WTCHisService.isLock(view);
        // Only switches the control to VIEW when the page is locked, and an unlocked page keeps
        // its current state. setFormStatusOfEdit does the opposite.
        if (isView) {
            control.setPageState("VIEW");
        }
    }

    /**
     * 设置细节视图状态为EDIT
     * @param view
     * @return void
     */
    public void setFormStatusOfEdit(IFormView view) {
        // 设置条件控件状态为EDIT
        TargetCondition control = (TargetCondition)view.getControl("targetconditionap");
        // Pages without the condition control are left unchanged.
        if (control == null) {
            return;
        }
        boolean isView = WTCHisService.isLock(view);
        // Only switches the control to EDIT when the page is not locked, and a locked page keeps
        // its current state.
        if (!isView) {
            control.setPageState("EDIT");
        }
    }

    /**
     * 加减项明细页面
     * @param view
     * @param isAdd
     * @param opKey
     */
    public void openItemPage(IFormView view, boolean isAdd, String opKey) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        // Without a creating organization the dialog is not opened, and an error is shown instead.
        if (HRObjectUtils.isEmpty(createOrg)) {
            view.showErrorNotification(IncDecConfKDStringHelper.createOrg());
            return;
        }
        HashMap<String, Object> map = new HashMap<>(16);
        map.put("createorg", String.valueOf(createOrg.getLong("id")));
        String suitType = dataEntity.getString("suittype");
        // A suit type of "2" gives trigger type "D". Any other value, including an empty one,
        // gives "A".
        String triggerType =  HRStringUtils.equals("2", suitType) ? "D" : "A";
        map.put("triggertype",triggerType);
        map.put("isAdd", isAdd);
        // Adding uses the plain action id. Editing appends the row index, so row 3 gives
        // "wtp_incdeccond3", which closedCallBackOfEdit parses back into the row.
        String actionId = "wtp_incdeccond";
        if (!isAdd) {
            // 编辑--加载所选的计薪加减项
            int row = view.getModel().getEntryCurrentRowIndex("entryentity");
            actionId = "wtp_incdeccond" + row;
            final DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            DynamicObject parentDy = entryEntity.get(row);
            map.put("logictype", parentDy.get("logictype"));
            map.put("logicstr", parentDy.get("logicstr"));
            DynamicObjectCollection condCollect = parentDy.getDynamicObjectCollection("condsubentryentity");
            map.put("load_cond_sub_view", condCollect);
            // Rows of type D always reload their result rows. Rows of type A send their
            // serial-limit flag and then either the whole row, when the limit is on, or their
            // result rows.
            if (HRStringUtils.equals("D",triggerType)) {
                DynamicObjectCollection resultCollect = parentDy.getDynamicObjectCollection("resultsubentryentity");
                map.put("load_result_sub_view", resultCollect);
            } else {
                boolean serialLimit = parentDy.getBoolean("seriallimit");
                map.put("seriallimit", parentDy.get("seriallimit"));
                if (serialLimit) {
                    map.put("load_item_sub_view", parentDy);
                } else {
                    DynamicObjectCollection resultCollect = parentDy.getDynamicObjectCollection("resultsubentryentity");
                    map.put("load_result_sub_view", resultCollect);
                }
            }
        }
        final OperationStatus status;
        // Only the "condsee" operation opens the dialog read-only; every other operation key opens
        // it for editing.
        if (HRStringUtils.equals("condsee", opKey)) {
            status = OperationStatus.VIEW;
        } else {
            status = OperationStatus.EDIT;
        }
        final FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.Modal, null, "wtp_incdeccond", new CloseCallBack(CALLBACK_CLASSNAME, actionId), map, status);
        view.showForm(parameter);
    }

    /**
     * 设置条件值
     * @param resultMap
     * @return void
     */
    private void setConEntry(Map<String, Object> resultMap, DynamicObject entryDyn) {
        // Any existing condition rows are cleared first and rebuilt from "conddata". If "conddata"
        // is absent, the row ends up with no conditions.
        DynamicObjectCollection limitSubColl  = entryDyn.getDynamicObjectCollection("condsubentryentity");
        limitSubColl.clear();
        DynamicObjectCollection condCollect = (DynamicObjectCollection)resultMap.get("conddata");
        if (condCollect != null) {
            // Sequence numbers are renumbered from 0 in the order of the returned list.
            int seq = 0;
            for (DynamicObject dy : condCollect) {
                DynamicObject limitSubDy = limitSubColl.addNew();
                limitSubDy.set("seq", seq++);
                limitSubDy.set("limitno", dy.get("limitno"));
                limitSubDy.set("condattitem", dy.getDynamicObjectCollection("condattitem"));
                limitSubDy.set("condrel", dy.get("condrel"));
                limitSubDy.set("condvalue", dy.get("condvalue"));
            }
        }
    }

    /**
     * 设置结果
     * @param resultMap
     * @return void
     */
    private void setResultEntry(Map<String, Object> resultMap, DynamicObject entryDyn) {
        // Result rows are cleared and rebuilt from "resultdata" in list order, with sequence
        // numbers from 0. If "resultdata" is absent, the row has no results.
        DynamicObjectCollection resultSubColl  = entryDyn.getDynamicObjectCollection("resultsubentryentity");
        resultSubColl.clear();
        List<DynamicObject> resultList = (List)resultMap.get("resultdata");
        if (resultList != null) {
            int seq = 0;
            for (DynamicObject dy : resultList) {
                DynamicObject resultSubDy = resultSubColl.addNew();
                resultSubDy.set("seq", seq++);
                resultSubDy.set("resultitem", dy.getDynamicObject("resultitem"));
                resultSubDy.set("resultrel", dy.get("resultrel"));
                resultSubDy.set("resultvalue", dy.get("resultvalue"));
            }
        }
    }

    /**
     * 新增加减项回调
     * @param resultMap
     * @return void
     */
    public void closedCallBackOfAdd(Map<String, Object> resultMap, IDataModel model, IFormView view) {
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        // The new row's index is the current row count. For example, with 2 rows the new row is
        // index 2, which is the index addNew gives it and the one setEntryValue uses for setValue.
        int parentRow = 0;
        if (entryEntity != null) {
            parentRow = entryEntity.size();
        }
        IEntryOperate entryOperate = view.getModel();
        entryOperate.setEntryCurrentRowIndex("entryentity", parentRow);

        // The row is appended straight to the data entity's collection. The values are then filled
        // in by setEntryValue.
        DynamicObject entryDyn = model.getDataEntity(true).getDynamicObjectCollection("entryentity").addNew();
        setEntryValue(resultMap, model, view, entryDyn, parentRow);
    }

    /**
     * 编辑加减项回调
     * @param resultMap
     * @return void
     */
    public void closedCallBackOfEdit(Map<String, Object> resultMap, IDataModel model, IFormView view, String actionId) {
        // Strips the fixed prefix from the edit action id, so "wtp_incdeccond3" gives row 3. The
        // id must carry a numeric suffix, which only edit dialogs get.
        String substring = actionId.substring("wtp_incdeccond".length());
        int parentRow = Integer.parseInt(substring);
        DynamicObject entryDyn = model.getDataEntity(true).getDynamicObjectCollection("entryentity").get(parentRow);
        setEntryValue(resultMap, model, view, entryDyn, parentRow);
    }

    /**
     * 设置父分录值
     * @param resultMap
     * @return void
     */
    private void setEntryValue(Map<String, Object> resultMap, IDataModel model, IFormView view, DynamicObject entryDyn, int parentRow) {
        String triggerType = (String)resultMap.get("triggertype");
        // beginInit and endInit wrap all the direct sets, and the grids are redrawn only after
        // endInit has run.
        model.beginInit();
        entryDyn.set("conditionstr", resultMap.get("conditionstr"));
        entryDyn.set("resultstr", resultMap.get("resultstr"));
        entryDyn.set("logictype", resultMap.get("logictype"));
        entryDyn.set("logicstr", resultMap.get("logicstr"));
        // Type D rows keep their results only in result rows, so the single value field is set to
        // zero.
        if (HRStringUtils.equals("D",triggerType)) {
            entryDyn.set("indecrvalue",BigDecimal.ZERO);
            setResultEntry(resultMap, entryDyn);
        } else {
            // For non-D results, "seriallimit" must be present in the map, because it is unboxed
            // here.
            boolean serialLimit = (Boolean)resultMap.get("seriallimit");
            // Unlike the other fields, the flag is set through the model at the row index rather
            // than directly on the row object.
            model.setValue("seriallimit", resultMap.get("seriallimit"), parentRow);
            entryDyn.set("curattitem", resultMap.get("curattitem"));
            // With the serial limit on, the rule is kept in the row's own fields and any old
            // result rows are removed. Without it, the value is zeroed and the result rows are
            // rebuilt.
            if (serialLimit) {
                entryDyn.set("serialperiod", resultMap.get("serialperiod"));
                entryDyn.set("shifttype", resultMap.get("shifttype"));
                entryDyn.set("daytype", resultMap.get("daytype"));
                entryDyn.set("battitem", resultMap.get("battitem"));
                entryDyn.set("indecrrel", resultMap.get("indecrrel"));
                entryDyn.set("indecrvalue", resultMap.get("indecrvalue"));
                entryDyn.set("istriggeritem", resultMap.get("istriggeritem"));
                clearResultSubEntry(entryDyn);
            } else {
                entryDyn.set("indecrvalue",BigDecimal.ZERO);
                setResultEntry(resultMap, entryDyn);
            }
        }

        entryDyn.set("triggercomp", resultMap.get("triggercomp"));
        // Missing trigger values and trigger results default to 1, but an explicit 0 from the
        // dialog is kept.
        entryDyn.set("triggerval", getValueOrDefault(resultMap.get("triggerval"), BigDecimal.ONE));
        entryDyn.set("triggeritem", resultMap.get("triggeritem"));
        entryDyn.set("triggersign", resultMap.get("triggersign"));
        entryDyn.set("triggerresult", getValueOrDefault(resultMap.get("triggerresult"), BigDecimal.ONE));

        // Conditions are rebuilt for every trigger type, after the results.
        setConEntry(resultMap, entryDyn);
        model.endInit();
        // The parent grid and both sub-grids are refreshed, because this method may have changed
        // all three.
        view.updateView("entryentity");
        view.updateView("condsubentryentity");
        view.updateView("resultsubentryentity");
    }



    /**
     * 新增生效条件--打开加引用对象的页面
     *
     * @param view
     */
    public void openRegularTimePage(IFormView view, boolean isFirst) {
        HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        if (HRObjectUtils.isEmpty(createOrg)) {
            view.showErrorNotification(IncDecConfKDStringHelper.createOrg());
            return;
        }
        WTCPageCache pageCache = new WTCPageCache(view);
        // The cache links each action id to a page id for the time-based child pages.
        Map<String, String> regularTimeCache = pageCache.get("regulartimecache", Map.class);
        if (regularTimeCache == null) {
            regularTimeCache = Maps.newHashMapWithExpectedSize(1);
        }

        // Allows at most 10 child pages. With 10 already cached the size is 10, which is more than
        // 9, so a tip is shown and nothing opens.
        if (regularTimeCache.size() > 9) {
            view.showTipNotification(IncDecConfKDStringHelper.resultMax());
            return;
        }
        // The suffix is the current count, so the first page is "regulartimeactionid0". This
        // relies on the cached indexes running from 0 to n-1 with no gaps, which moveData keeps
        // true when it renumbers.
        String actionId = "regulartimeactionid" + regularTimeCache.size();
        map.put("actionid", actionId);
        if (isFirst) {
            map.put("new", "new");
        }
        // 动态创建一个FLEX
        dynamicFlex(actionId,view, regularTimeCache.size(), "regulartimeaddflex");
        map.put("createorg", String.valueOf(createOrg.getLong("id")));
        // The child is embedded in the panel keyed by the action id, and it opens in the same
        // status as the parent page.
        final FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, "wtp_incdecconftime", new CloseCallBack(CALLBACK_CLASSNAME, actionId), map, view.getFormShowParameter().getStatus());
        view.showForm(parameter);
        view.updateView("regulartimeflex");
        // The page id is only known after showForm, and it is written back to the cache so later
        // calls can find the child view.
        regularTimeCache.put(actionId, parameter.getPageId());
        // 将动态创建的引用对象页面，添加到缓存
        pageCache.put("regulartimecache", regularTimeCache);
    }

    /**
     * 移动数据
     * @param view
     * @param copyActionId
     * @param plugin
     * @param preAction
     * @param cacheKey
     * @param sourceKey
     * @param sourcePage
     * @param isTime
     * @return void
     */
    public void moveData(IFormView view, String copyActionId, IFormPlugin plugin, String preAction, String cacheKey, String sourceKey, String sourcePage, boolean isTime) {
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get(cacheKey, Map.class);
        if (regularTimeCache == null) {
            return;
        }
        // Collects an open-parameter map for each current child, with the copied one duplicated,
        // and removes all the old panels.
        List<HashMap<String, Object>> list = getListAndDeleteOldFlex(view, copyActionId, regularTimeCache, preAction, sourceKey, isTime);
        // The old mapping is dropped and built again from scratch, because every child gets a new
        // action id.
        pageCache.put(cacheKey, null);
        regularTimeCache = Maps.newHashMapWithExpectedSize(1);
        int index = 0;
        for (final HashMap<String, Object> map : list) {
            // Children are renumbered from 0. For example, copying index 1 out of 3 pages gives 4
            // maps and ids preAction0 to preAction3, with the copy at index 1 and the original at
            // index 2.
            String actionId = preAction + index;
            // Only the first child gets the "new" marker, the same as when pages are opened for
            // the first time.
            if (index == 0) {
                map.put("new", "new");
            }
            dynamicFlex(actionId,view, index, sourceKey);
            // Here the callback goes to the plugin instance passed in, rather than to the fixed
            // class name.
            final FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, sourcePage, new CloseCallBack(plugin, actionId), map, view.getFormShowParameter().getStatus());
            view.showForm(parameter);
            view.updateView(sourceKey);
            regularTimeCache.put(actionId, parameter.getPageId());
            index++;
        }
        pageCache.put(cacheKey, regularTimeCache);
    }

    private List<HashMap<String, Object>> getListAndDeleteOldFlex(IFormView view, String copyActionId, Map<String, String> regularTimeCache, String preAction, String sourceKey, boolean isTime) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        // The index of the page being copied is the numeric suffix after the prefix, so "…2" with
        // the matching prefix gives 2.
        String copyIndexStr = copyActionId.substring(preAction.length());
        List<HashMap<String, Object>> list = Lists.newArrayListWithExpectedSize(regularTimeCache.size() + 1);
        Integer copyIndex = Integer.valueOf(copyIndexStr);
        // Looks up ids by index instead of iterating over the map, so the result comes out in
        // screen order.
        for (int index = 0; index < regularTimeCache.size(); index++) {
            String actionId = preAction+index;
            String pageId = regularTimeCache.get(actionId);
            HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(4);

            // 设置默认组织
            map.put("createorg", String.valueOf(createOrg.getLong("id")));

            // A child with no page id, or whose view is gone, still gives a map holding only the
            // organization, so its place in the order is kept.
            if (HRStringUtils.isNotEmpty(pageId)) {
                IFormView subView = view.getView(pageId);
                if (subView != null) {
                    HashMap<String, Object> oldData = new HashMap<>(4);
                    DynamicObject subDy = subView.getModel().getDataEntity(true);
                    DynamicObject item = subDy.getDynamicObject("curattitem");
                    if (!HRObjectUtils.isEmpty(item)) {
                        oldData.put("curattitem", item.getLong("id"));
                    }
                    oldData.put("indecrrel", subDy.get("indecrrel"));
                    oldData.put("indecrvalue", subDy.get("indecrvalue"));

                    if (isTime) {
                        oldData.put("regulartime", subDy.get("regulartime"));
                    }

                    map.put("data", oldData);

                    // The copy is added before the original. putAll copies only references, so
                    // both maps share the same "data" snapshot.
                    if (index == copyIndex) {
                        HashMap<String, Object> copyMap = Maps.newHashMapWithExpectedSize(4);
                        copyMap.putAll(map);
                        list.add(copyMap);
                    }
                }
            }
            list.add(map);
            // Every old panel is deleted by its action id, including those whose child was
            // missing.
            Container flexPanel = (Container)view.getControl(sourceKey);
            flexPanel.deleteControls(new String[]{actionId});
        }
        return list;
    }

    /**
     * 清除子页面缓存
     * @param view
     * @param cacheKey
     * @param flexKey
     * @return void
     */
    public void clearRegularTimeCache(IFormView view, String cacheKey, String flexKey) {
        WTCPageCache pageCache = new WTCPageCache(view);
        // If there is no cache, there are no panels to remove.
        Map<String, String> regularTimeCache = pageCache.get(cacheKey, Map.class);
        if (regularTimeCache == null) {
            return;
        }
        final Set<Map.Entry<String, String>> entries = regularTimeCache.entrySet();
        for (final Iterator<Map.Entry<String, String>> iterator = entries.iterator(); iterator.hasNext(); ) {
            final Map.Entry<String, String> next = iterator.next();
            String pageId = next.getValue();
            // Only entries with a page id have their panel deleted. The whole cache key is cleared
            // in any case.
            if (HRStringUtils.isNotEmpty(pageId)) {
                Container flexPanel = (Container)view.getControl(flexKey);
                flexPanel.deleteControls(new String[]{next.getKey()});
            }
        }
        pageCache.put(cacheKey, null);
    }

    /**
     * 校验计薪加减项主表
     * @param view
     * @param  cacheKey
     * @return boolean
     */
    public boolean checkAndSave(IFormView view, String cacheKey, boolean isTime) {
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get(cacheKey, Map.class);
        // Returns false without touching the entries when no child pages are cached.
        if (regularTimeCache == null) {
            return false;
        }
        // Pages in screen order: by action id, shorter ids (lower numbers) first.
        Map<String, String> inPageOrder = new TreeMap<>(Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder()));
        inPageOrder.putAll(regularTimeCache);
        regularTimeCache = inPageOrder;
        // All children are validated before anything is written, so a single failure leaves the
        // existing entries as they were.
        boolean check = check(view, regularTimeCache, isTime);
        if (!check) {
            return false;
        }
        IDataModel model = view.getModel();
        model.beginInit();
        // The entries are rebuilt from scratch: one row is created per cached page, and the rows
        // are filled in screen order.
        model.deleteEntryData("entryentity");
        // One row is created for each cached page before any values are filled in.
        model.batchCreateNewEntryRow("entryentity", regularTimeCache.size());
        int index = 0;
        final Set<Map.Entry<String, String>> entries = regularTimeCache.entrySet();
        for (final Iterator<Map.Entry<String, String>> iterator = entries.iterator(); iterator.hasNext(); ) {
            final Map.Entry<String, String> next = iterator.next();
            String pageId = next.getValue();
            if (HRStringUtils.isNotEmpty(pageId)) {
                IFormView subView = view.getView(pageId);
                if (subView != null) {
                    DynamicObject dataEntity = subView.getModel().getDataEntity();
                    // Time-based children store their regular time and build the condition text
                    // from it. Other children get the empty-condition text.
                    if (isTime) {
                        model.setValue("regulartime", dataEntity.getInt("regulartime"), index);
                        model.setValue("conditionstr",  IncDecConfCondService.getInstance().condShow(dataEntity.getInt("regulartime")), index);
                    } else {
                        model.setValue("conditionstr", IncDecConfKDStringHelper.empty(), index);
                    }
                    // The result text is built from the child's item, relation and value, and then
                    // those three raw fields are copied across.
                    model.setValue("resultstr", IncDecConfCondService.getInstance().resultShowOfTime(dataEntity.getDynamicObject("curattitem"), dataEntity.getString("indecrrel"), dataEntity.getBigDecimal("indecrvalue")), index);
                    model.setValue("curattitem", dataEntity.get("curattitem"), index);
                    model.setValue("indecrrel", dataEntity.get("indecrrel"), index);
                    model.setValue("indecrvalue", dataEntity.get("indecrvalue"), index);
                    index++;
                }
            }
        }
        model.endInit();
        view.updateView("entryentity");
        return true;
    }

    private boolean check(IFormView view, Map<String, String> regularTimeCache, boolean isTime) {
        // The parent rule's "bsed" date is the one every child's item date is checked against.
        Date beSd = view.getModel().getDataEntity(true).getDate("bsed");
        final Set<Map.Entry<String, String>> entries = regularTimeCache.entrySet();
        for (final Iterator<Map.Entry<String, String>> iterator2 = entries.iterator(); iterator2.hasNext(); ) {
            final Map.Entry<String, String> next = iterator2.next();
            String pageId = next.getValue();
            if (HRStringUtils.isNotEmpty(pageId)) {
                IFormView subView = view.getView(pageId);
                if (subView != null) {
                    DynamicObject dataEntity = subView.getModel().getDataEntity();
                    if (isTime) {
                        int regularTime = dataEntity.getInt("regulartime");
                        // Negative times are rejected, and 0 is accepted.
                        if (regularTime < 0) {
                            view.showErrorNotification(IncDecConfKDStringHelper.regularTime());
                            return false;
                        }
                    }

                    DynamicObject attItem = dataEntity.getDynamicObject("curattitem");
                    if (HRObjectUtils.isEmpty(attItem)) {
                        view.showErrorNotification(IncDecConfKDStringHelper.item());
                        return false;
                    }
                    // Uses the item's "firstbsed" when the item object has that property, and
                    // "bsed" otherwise. An item whose date is later than the rule's date is
                    // rejected and named in the message.
                    Date beSdDate = attItem.containsProperty("firstbsed") ? attItem.getDate("firstbsed") : attItem.getDate("bsed");
                    if (beSdDate.after(beSd)) {
                        view.showErrorNotification(IncDecConfKDStringHelper.itemBsEd(attItem.getString("name")));
                        return false;
                    }
                    String rel = dataEntity.getString("indecrrel");
                    // A relation must be chosen.
                    if (HRStringUtils.isEmpty(rel)) {
                        view.showErrorNotification(IncDecConfKDStringHelper.rel());
                        return false;
                    }
                    BigDecimal inDeCrValue = dataEntity.getBigDecimal("indecrvalue");
                    if (inDeCrValue == null) {
                        view.showErrorNotification(IncDecConfKDStringHelper.value());
                        return false;
                    }
                    // The value must lie between 0 and 9999999999.99, inclusive at both ends. The
                    // first failing child shows its message and stops the check.
                    if (inDeCrValue.compareTo(BigDecimal.ZERO) < 0 || inDeCrValue.compareTo(new BigDecimal("9999999999.99")) > 0) {
                        view.showErrorNotification(IncDecConfKDStringHelper.incValue());
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * 加载生效条件的子分录页面
     *
     * @param view
     */
    public void loadTimeSub(IFormPlugin plugin, IFormView view) {
        WTCPageCache pageCache = new WTCPageCache(view);
        // Anything already stored under the key means the children were loaded before, so they are
        // not created a second time.
        Maps maps = pageCache.get("regulartimecache", Maps.class);
        if (maps != null) {
            return;
        }
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
        DynamicObject createOrg = view.getModel().getDataEntity().getDynamicObject("createorg");
        // Creates one embedded page for each entry row, in row order, and passes the row itself so
        // the child can fill in its fields.
        int idx = 0;
        Map<String, String> regularTimeCache = Maps.newHashMapWithExpectedSize(entryEntity.size());
        for (DynamicObject dy : entryEntity) {
            HashMap<String, Object> map = new HashMap<>(16);
            if (idx == 0) {
                map.put("new", "new");
            }
            map.put("load_time_sub_view", dy);
            String actionId = "regulartimeactionid" + idx;
            map.put("actionid", actionId);
            map.put("createorg", String.valueOf(createOrg.getLong("id")));
            // Each panel goes in at the row's index, so panel order follows row order and the
            // action ids match the suffixes that moveData and checkAndSave expect.
            dynamicFlex(actionId,view, idx, "regulartimeaddflex");
            final FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, "wtp_incdecconftime", new CloseCallBack(plugin, actionId), map, view.getFormShowParameter().getStatus());
            view.showForm(parameter);
            view.updateView("regulartimeflex");
            regularTimeCache.put(actionId, parameter.getPageId());
            idx++;
        }
        // The new mapping replaces whatever was under the key, which is empty at this point
        // because of the early return above.
        pageCache.put("regulartimecache", regularTimeCache);
    }

    /**
     * 新增生效条件--打开加引用对象的页面
     * @param view
     */
    public void openNotCondPage(IFormView view, boolean isFirst) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject createOrg = dataEntity.getDynamicObject("createorg");
        if (HRObjectUtils.isEmpty(createOrg)) {
            view.showErrorNotification(IncDecConfKDStringHelper.createOrg());
            return;
        }
        HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        WTCPageCache pageCache = new WTCPageCache(view);
        // This cache holds the unconditional child pages and is kept separate from the time-based
        // one.
        Map<String, String> notCondCache = pageCache.get("notcondcache", Map.class);
        if (notCondCache == null) {
            notCondCache = Maps.newHashMapWithExpectedSize(1);
        }

        // Allows at most 10 unconditional child pages, the same limit used for time-based pages.
        if (notCondCache.size() > 9) {
            view.showTipNotification(IncDecConfKDStringHelper.resultMax());
            return;
        }
        // Uses the same contiguous 0-based suffix scheme as the time-based pages, so the first id
        // is "notcondactionid0".
        String actionId = "notcondactionid" + notCondCache.size();
        map.put("actionid", actionId);
        // 动态创建一个FLEX
        dynamicFlex(actionId, view, notCondCache.size(),"notaddflex");
        if (isFirst) {
            map.put("new", "new");
        }
        map.put("createorg", String.valueOf(createOrg.getLong("id")));
        final FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, "wtp_incdecconfno", new CloseCallBack(CALLBACK_CLASSNAME, actionId), map, view.getFormShowParameter().getStatus());
        view.showForm(parameter);
        view.updateView("notflex");
        // Records the new child's page id under its action id so it can be found later.
        notCondCache.put(actionId, parameter.getPageId());
        // 将动态创建的引用对象页面，添加到缓存
        pageCache.put("notcondcache", notCondCache);
    }

    /**
     * 加载无条件加减项
     * @param plugin
     * @param view
     */
    public void loadNotCondSub(IFormPlugin plugin, IFormView view) {
        WTCPageCache pageCache = new WTCPageCache(view);
        // If anything is already cached, the unconditional children were loaded before and are not
        // created again.
        Maps maps = pageCache.get("notcondcache", Maps.class);
        if (maps != null) {
            return;
        }
        DynamicObject createOrg = view.getModel().getDataEntity().getDynamicObject("createorg");
        int idx = 0;
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
        Map<String, String> regularTimeCache = Maps.newHashMapWithExpectedSize(entryEntity.size());
        // Creates one embedded page for each entry row, marks only the first as "new", and passes
        // the row as "load_notcond_sub_view".
        for (DynamicObject dy : entryEntity) {
            HashMap<String, Object> map = new HashMap<>(16);
            if (idx == 0) {
                map.put("new", "new");
            }
            map.put("load_notcond_sub_view", dy);
            String actionId = "notcondactionid" + idx;
            map.put("createorg", String.valueOf(createOrg.getLong("id")));
            map.put("actionid", actionId);
            dynamicFlex(actionId, view, idx,"notaddflex");
            final FormShowParameter parameter = WTCSheetUtil.showFormParameter(ShowType.InContainer, actionId, "wtp_incdecconfno", new CloseCallBack(plugin, actionId), map, view.getFormShowParameter().getStatus());
            view.showForm(parameter);
            view.updateView("notflex");
            regularTimeCache.put(actionId, parameter.getPageId());
            idx++;
        }
        pageCache.put("notcondcache", regularTimeCache);
    }

    /**
     * 动态创建子页面容器
     * @param key
     * @param view
     * @param index
     * @param sourceFlex
     * @return String
     */
    private String dynamicFlex(String key, IFormView view, int index, String sourceFlex) {
        // The new panel's key is the same action id the child form is shown into, which is how
        // showForm finds its container and how later calls delete it.
        Container flexPanel = (Container)view.getControl(sourceFlex);
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(key);
        Margin margin = new Margin();
        // Top and bottom margins are zero, so stacked child pages sit right against each other.
        margin.setBottom("0px");
        margin.setTop("0px");
        Style style = new Style();
        style.setMargin(margin);
        childFlex.setStyle(style);
        // Inserts the panel at the given position among the container's existing children.
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        return key;
    }

    /**
     * 校验条件根据 范围日期 是否有错误数据
     * @param conditions
     * @return boolean
     */

    public boolean checkDataTime(IFormView view, String conditions) {
        // Empty condition text counts as valid.
        if (HRStringUtils.isEmpty(conditions)) {
            return true;
        }
        // Text containing "is_or_isSub" is rejected before any parsing happens.
        if (conditions.contains("is_or_isSub")) {
            view.showTipNotification(ExKDStringHelper.gradeError());
            return false;
        }
        // If the text does not deserialize into a condition object, it is accepted.
        RuleConditionInfo accessDto = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        if (accessDto == null) {
            return true;
        }
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        // More than 10 conditions are rejected. For example, 11 shows a tip, and 10 goes on to
        // rule validation.
        if (conditionList != null && conditionList.size() > 10) {
            view.showTipNotification(IncDecConfKDStringHelper.condMax());
            return false;
        }

        // The rule engine's own checks run last. Their messages are joined with commas and added
        // after the range-date error text.
        RuleValidateInfo info = RuleValidateUtil.validCondition(conditions, true);
        if (!info.isSuccess()) {
            view.showTipNotification(IncDecConfKDStringHelper.rangeDateError() + String.join(",",info.getMsgList()));
            return false;
        }
        return true;
    }

    /**
     * 条件中是否存在条件项
     * @param conditions
     * @return
     */
    public boolean haveDataTime(String conditions) {
        // Returns true only when the text parses and contains at least one condition.
        if (HRStringUtils.isEmpty(conditions)) {
            return false;
        }
        RuleConditionInfo accessDto = null;
        accessDto = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        if (accessDto == null) {
            return false;
        }
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        if (conditionList == null || conditionList.isEmpty()) {
            return false;
        }
        return true;
    }

    public boolean serialLimit(long boId) {
        // Looks for stored "wtp_incdeccond" rule records with the given boid, one of the listed
        // data statuses, and at least one entry row with the serial limit on.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_incdecconf");
        QFilter boIdQFilter = new QFilter("boid", "=", boId);
        boIdQFilter.and(getDataStatus());
        boIdQFilter.and(new QFilter("entryentity.seriallimit", "=", "1"));
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter[]{boIdQFilter});
        // Any match at all gives true.
        return dynamicObjects != null && dynamicObjects.length > 0;
    }

    private QFilter getDataStatus() {
        // Limits the query to data statuses "0", "1" and "2".
        List<String> dataStatusList = Lists.newArrayListWithExpectedSize(3);
        dataStatusList.add("0");
        dataStatusList.add("1");
        dataStatusList.add("2");
        return new QFilter("datastatus", "in", dataStatusList);
    }

    private Object getValueOrDefault(Object value, Object defaultValue){
        // Only null is replaced; zero and other values pass through unchanged.
        if (null == value) {
            return defaultValue;
        }
        return value;
    }

    private void clearResultSubEntry(DynamicObject entryDyn) {
        // Empties the result rows without replacing them, because with the serial limit on the
        // result is kept in the row's own fields.
        DynamicObjectCollection resultSubColl  = entryDyn.getDynamicObjectCollection("resultsubentryentity");
        resultSubColl.clear();
    }

    /**
     * 替换分录结果字段
     * @param dataEntity
     */
    public void replaceResultStrAndCondStr(DynamicObject dataEntity) {
        DynamicObjectCollection entities = dataEntity.getDynamicObjectCollection("entryentity");
        if (entities != null && entities.size() > 0) {
            // Combo data is set up once, before any row is formatted.
            IncDecConfCondService.getInstance().initComboData();
            for (final DynamicObject entity : entities) {
                // The trigger type is read from the parent object, so every row is formatted by
                // the same rule.
                String triggerType = dataEntity.getString("triggertype");
                String resultStr;
                if (HRStringUtils.equals("D", triggerType)) {
                    DynamicObjectCollection collection = entity.getDynamicObjectCollection("resultsubentryentity");
                    List<String> resultList = Lists.newArrayListWithCapacity(collection.size());
                    collection.forEach(r-> resultList.add(IncDecConfCondService.getInstance().getOneResultStr(r)));
                    // Each result row is formatted on its own, and the texts are joined with a
                    // full-width semicolon.
                    resultStr = String.join("；", resultList);
                } else {
                    boolean serialLimit = entity.getBoolean("seriallimit");
                    if (serialLimit) {
                        // Rows with the serial limit on are formatted from their own fields
                        // instead of from result rows.
                        resultStr = IncDecConfCondService.getInstance().resultShow(entity);
                    } else {
                        DynamicObjectCollection collection = entity.getDynamicObjectCollection("resultsubentryentity");
                        List<String> resultList = Lists.newArrayListWithCapacity(collection.size());
                        collection.forEach(r-> resultList.add(IncDecConfCondService.getInstance().getOneResultStr(r)));
                        resultStr = String.join("；", resultList);
                    }
                }
                entity.set("resultstr", resultStr);
                // The condition text is rebuilt from the condition rows together with the row's
                // logic string and logic type.
                String conditionStr = IncDecConfCondService.getInstance().condShow(entity.getDynamicObjectCollection("condsubentryentity"),
                        entity.getString("logicstr"), entity.getString("logictype"));
                entity.set("conditionstr", conditionStr);
            }
        }
    }

    /**
     * 初始化触发后结果默认值为1
     *
     * @param dataEntity 主数据实体
     */
    public void setInitValue(DynamicObject dataEntity) {
        DynamicObjectCollection entities = dataEntity.getDynamicObjectCollection("entryentity");
        // A header with no entry rows is left unchanged.
        if (WTCCollections.isEmpty(entities)) {
            return;
        }
        for (final DynamicObject entity : entities) {
            BigDecimal triggerVal = entity.getBigDecimal("triggerval");
            // compareTo ignores scale, so both 0 and 0.00 become 1, and any other value is kept.
            entity.set("triggerval", BigDecimal.ZERO.compareTo(triggerVal) == 0 ? BigDecimal.ONE : triggerVal);
            BigDecimal triggerResult = entity.getBigDecimal("triggerresult");
            entity.set("triggerresult", BigDecimal.ZERO.compareTo(triggerResult) == 0 ? BigDecimal.ONE : triggerResult);
        }
    }

}
