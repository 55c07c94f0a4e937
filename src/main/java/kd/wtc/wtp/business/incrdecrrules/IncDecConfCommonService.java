/*
 * Shared helper for rule configuration forms that host a row of sub forms inside flex panels. A
 * page cache map on the hosting view links control keys to sub-page ids; beforeCopy,
 * closeOneSubView, clearCache and getCacheList read or rewrite that map while adding or removing
 * the matching controls, and dynamicFlex inserts new panels. beforeBindData loads a sub form from
 * its show parameters, and the F7 and QFilter methods restrict item selection by item type and by
 * the date bsed read from an ancestor form.
 */
package kd.wtc.wtp.business.incrdecrrules;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;

public class IncDecConfCommonService implements IncDecConfigConstants {

    /**
     * Returns the one instance held by the nested holder, created when the holder class is first
     * loaded on the first call.
     */
    public static IncDecConfCommonService getInstance() {
        return Instance.INSTANCE;
    }


    /**
     * 单例
     */
    private static class Instance {
        private static IncDecConfCommonService INSTANCE = new IncDecConfCommonService();
    }


    /**
     * 是否允许复制
     *
     * @param view
     * @param pageKey
     * @return boolean
     */
    public boolean beforeCopy(IFormView view, String pageKey) {
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return false;
        }
        // 如果条件达到10个，则返回不再增加
        WTCPageCache pageCache = new WTCPageCache(parentView);
        // The count is taken from the parent view's cache, not from this view's.
        Map<String, String> cacheMap = pageCache.get(pageKey, Map.class);
        if (cacheMap == null) {
            return false;
        }
        // Ten entries already present block the copy; with nine the copy is allowed and becomes
        // the tenth.
        if (cacheMap.size() >= 10) {
            view.showTipNotification(IncDecConfKDStringHelper.resultMax());
            return false;
        }
        return true;
    }

    /**
     * 关闭某一个子表单
     *
     * @param view
     * @param pageKey
     * @param actionId
     * @param parentKey
     */
    public void closeOneSubView(IFormView view, String pageKey, String actionId, String parentKey) {
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get(pageKey, Map.class);
        if (regularTimeCache == null) {
            return;
        }
        Container flexPanel = view.getControl(parentKey);
        // The control is removed first, then the shrunken map is put back under the same key so
        // later reads no longer see this action id.
        flexPanel.deleteControls(new String[]{actionId});

        regularTimeCache.remove(actionId);
        pageCache.put(pageKey, regularTimeCache);
    }



    /**
     * 打开或者刷新页面
     *
     * @param subView
     * @param subModel
     * @param cacheKey
     * @param isTime
     */
    public void beforeBindData(IFormView subView, IDataModel subModel, String cacheKey, boolean isTime) {
        IFormView parentView = subView.getParentView();
        if (parentView != null) {
            // 如果单据已生效则界面上有一些校验
            boolean lock = WTCHisService.isLock(parentView);
            // When the parent is locked, delete and copy are hidden and the value fields disabled;
            // regulartime is only touched for time-based forms (isTime).
            subView.setVisible(!lock, new String[]{"delete", "copy"});
            subView.setEnable(!lock, new String[]{"indecrvalue", "curattitem", "indecrrel"});
            if (isTime) {
                subView.setEnable(!lock, new String[]{"regulartime"});
            }
        }

        // 如果new有值且不为空，则不允许删除
        String newJson = (String) subView.getFormShowParameter().getCustomParam("new");
        // Any non-null "new" parameter hides delete even when the parent is unlocked, overriding
        // the visibility set just above.
        if (newJson != null) {
            subView.setVisible(Boolean.FALSE, new String[]{"delete"});
        }

        //设置组织
        String createOrg = (String) subView.getFormShowParameter().getCustomParam("createorg");
        if (HRStringUtils.isNotEmpty(createOrg)) {
            // createorg arrives as text and must be numeric, or parseLong throws
            // NumberFormatException.
            subModel.setValue("createorg", Long.parseLong(createOrg));
        }

        // 先取出缓存中的值，则在界面刷新的时候，这里表示获取补充前的数据原样显示。
        JSONObject json = (JSONObject) subView.getFormShowParameter().getCustomParam(cacheKey);
        // Three sources are applied in order, the cached JSON, then "data", then "refreshdata", so
        // a field present in a later one overwrites the earlier value.
        setValue(json, subModel, isTime);
        // 刷新本身获取的值
        JSONObject data = (JSONObject) subView.getFormShowParameter().getCustomParam("data");
        if (data != null) {
            subModel.beginInit();
            if (isTime) {
                subModel.setValue("regulartime", data.get("regulartime"));
            }
            subModel.setValue("curattitem", data.get("curattitem"));
            subModel.setValue("indecrvalue", data.get("indecrvalue"));
            subModel.setValue("indecrrel", data.get("indecrrel"));
            subModel.endInit();
        }
        // 此处是补充前的原数据，补充数据需要父表单自行处理
        HashMap<String, Object> oldData = (HashMap<String, Object>) subView.getFormShowParameter().getCustomParam("refreshdata");

        if (oldData != null) {
            subModel.beginInit();
            if (isTime) {
                subModel.setValue("regulartime", oldData.get("regulartime"));
            }
            subModel.setValue("indecrvalue", oldData.get("indecrvalue"));
            subModel.setValue("curattitem", oldData.get("curattitem"));
            subModel.setValue("indecrrel", oldData.get("indecrrel"));
            subModel.endInit();
        }

    }

    /**
     * 设置值
     *
     * @param json
     * @param subModel
     * @param isTime
     */
    private void setValue(JSONObject json, IDataModel subModel, boolean isTime) {
        if (json != null) {
            subModel.beginInit();
            if (isTime) {
                subModel.setValue("regulartime", json.get("regulartime"));
            }
            // curattitem is stored as a nested object and only its id is set; without it the field
            // keeps its current value.
            JSONObject attItem = (JSONObject) json.get("curattitem");
            if (attItem != null) {
                subModel.setValue("curattitem", attItem.get("id"));
            }
            subModel.setValue("indecrvalue", json.get("indecrvalue"));
            subModel.setValue("indecrrel", json.get("indecrrel"));
            subModel.endInit();
        }
    }

    /**
     * 获取项目的字段过滤之后的数据
     *
     * @param beforeF7SelectEvent
     * @param view
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {

        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return;
        }

        // bsed on the parent form bounds which items are offered; without it the F7 is cancelled
        // with an error.
        Date beSd = (Date) parentView.getModel().getValue("bsed");
        if (beSd == null) {
            view.showErrorNotification(IncDecConfKDStringHelper.bsed());
            beforeF7SelectEvent.setCancel(true);
            return;
        }

        QFilter qFilter = getQFilter(false, beSd);
        qFilter.and(new QFilter("firstbsed", "<=", beSd));
        beforeF7SelectEvent.addCustomQFilter(qFilter);
    }


    /**
     * 获取项目的字段过滤之后的数据
     *
     * @param beforeF7SelectEvent
     * @param view
     */
    public void beforeF7SelectOfResult(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {

        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return;
        }
        // Here the date lives two levels up, on the form above the parent, while triggertype comes
        // from the direct parent.
        IFormView confView = parentView.getParentView();
        if (confView == null) {
            return;
        }
        Date beSd = (Date) confView.getModel().getValue("bsed");
        if (beSd == null) {
            view.showErrorNotification(IncDecConfKDStringHelper.bsed());
            beforeF7SelectEvent.setCancel(true);
            return;
        }
        // 只有在父表单上面选择的是项目才可以有项目字段
        String triggerType = (String) parentView.getModel().getValue("triggertype");
        // Only trigger type "D" switches the filter to the item type list used when isProid is
        // true.
        boolean isProid = HRStringUtils.equals("D", triggerType);

        QFilter qFilter = getQFilter(isProid, beSd);
        qFilter.and(new QFilter("firstbsed", "<=", beSd));
        beforeF7SelectEvent.addCustomQFilter(qFilter);
    }

    /**
     * For conditions, isProid selects types "3" and "2", otherwise "1" and "2"; getQFilter differs
     * by giving only "3" when isProid is true.
     */
    public QFilter getQFilterOfCond(boolean isProid, Date bsEd) {

        List<String> itemTypeList = Lists.newArrayListWithExpectedSize(2);
        if (isProid) {
            itemTypeList.add("3");
            itemTypeList.add("2");
        } else {
            itemTypeList.add("1");
            itemTypeList.add("2");
        }
        return getQFilter(itemTypeList,bsEd);
    }

    public QFilter getQFilter(boolean isProid, Date bsEd) {

        List<String> itemTypeList = Lists.newArrayListWithExpectedSize(2);
        if (isProid) {
            itemTypeList.add("3");
        } else {
            itemTypeList.add("1");
            itemTypeList.add("2");
        }
        return getQFilter(itemTypeList,bsEd);
    }

    public QFilter getQFilter(List<String> itemTypeList, Date bsEd) {

        // Combines the item types with fixed flags: saved, enabled, status "C", not an org att
        // item, and a first effective date on or before bsEd.
        QFilter qFilter = new QFilter("itemtype", "in", itemTypeList);
        qFilter.and(new QFilter("issave", "=", Boolean.TRUE));
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and("isorginattitem", "=", Boolean.FALSE);
        qFilter.and(new QFilter("firstbsed", "<=", bsEd));
        return qFilter;
    }

    /**
     * Builds a child flex panel with the given key, zero bottom margin and, when isSpecial, a
     * -20px top margin, and inserts it at index in the sourceFlex container; the key is returned
     * unchanged for the caller to register.
     */
    public String dynamicFlex(String key, IFormView view, int index, String sourceFlex, boolean isSpecial) {

        Container flexPanel = view.getControl(sourceFlex);
        //创建子界面
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(key);
        Margin margin = new Margin();
        if (isSpecial) {
            margin.setTop("-20px");
        }
        margin.setBottom("0px");
        Style style = new Style();
        style.setMargin(margin);
        childFlex.setStyle(style);
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        return key;
    }


    /**
     * 关闭所有子页面
     *
     * @param view
     * @param flexKey
     */
    public void clearCache(IFormView view, String cacheKey, String flexKey) {
        // Only entries with a non-empty page id lose their control; afterwards the whole cache key
        // is set to null, so later reads see no cache at all rather than an empty map.
        WTCPageCache pageCache = new WTCPageCache(view);
        Map<String, String> regularTimeCache = pageCache.get(cacheKey, Map.class);
        if (regularTimeCache == null) {
            return;
        }
        Set<Map.Entry<String, String>> entries = regularTimeCache.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String pageId = next.getValue();
            if (HRStringUtils.isNotEmpty(pageId)) {
                Container flexPanel = view.getControl(flexKey);
                flexPanel.deleteControls(new String[]{next.getKey()});
            }
        }
        // The panel is refreshed once, after all removals.
        view.updateView(flexKey);
        pageCache.put(cacheKey, null);
    }


    /**
     * Returns the non-empty page ids in screen order (by action id, shorter ids first). Returns an
     * empty list when no cache exists.
     */
    public List<String> getCacheList(IFormView view, String cacheKey) {

        WTCPageCache pagecache = new WTCPageCache(view);
        Map<String, String> cached = pagecache.get(cacheKey, Map.class);
        if (cached == null) {
            return Lists.newArrayListWithCapacity(0);
        }
        // Ordering by length first keeps numbered keys in numeric order: "a2", "a10", "a9" sort as
        // "a2", "a9", "a10", where plain string order would put "a10" before "a2".
        Map<String, String> regularTimeCache = new TreeMap<>(Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder()));
        regularTimeCache.putAll(cached);
        List<String> pageIdList = Lists.newArrayListWithCapacity(regularTimeCache.size());
        Set<Map.Entry<String, String>> entries = regularTimeCache.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String pageId = next.getValue();
            if (HRStringUtils.isNotEmpty(pageId)) {
                pageIdList.add(pageId);
            }
        }
        return pageIdList;
    }

}
