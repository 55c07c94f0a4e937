/*
 * Supplies the data for a formula configuration page: a tree of calculation elements for a usage
 * scene, and the list of result items that a formula may assign to. buildCalItemByScene reads the
 * scene's retrieval rule, collects its category ids, item ids, item order and display names, then
 * loads every scene field configuration record and hands them to buildCalItem. buildCalItem builds
 * category nodes (climbing to parent categories), then item nodes, then sorts them. For scene "1"
 * it then appends attendance items and constant parameters limited to the data entity's creating
 * org. One treeNodeItems list is passed down and filled in place by each step, and the categoryIds
 * set is also extended along the way.
 */
package kd.wtc.wtp.business.formula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.service.formula.entity.item.CalItem;
import kd.hr.hbp.business.service.formula.entity.item.ResultItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.wtbd.common.enums.constparam.ConstParamTypeEnum;
import kd.wtc.wtp.constants.formula.FormulaConstants;

/**
 * <p>
 * 类描述：我的考勤-公式配置service。<br/>
 * 提供公式配置页面所需数据。<br/>
 * </p>
 */
public class FormulaSetService implements FormulaConstants {

    /**
     * The instance comes from the application context. Several methods below run their queries
     * through this bean rather than through this.
     */
    private static final FormulaSetService INSTANCE = (FormulaSetService) WTCAppContextHelper.getBean(FormulaSetService.class);

    public static FormulaSetService getInstance() {
        return INSTANCE;
    }

    /**
     * One helper bound to the wtp_calelement entity, shared by every call of getCalElementDyList.
     */
    private static final HRBaseServiceHelper CALELEMENTHELPER = new HRBaseServiceHelper("wtp_calelement");

    /**
     * 获得计算要素基础分类数据
     *
     * @param filter 条件
     * @return 计算要素基础分类数据集合
     */
    public DynamicObjectCollection getCalElementDyList(QFilter filter) {
        // Returns only the listed fields, so callers can read id, parent and datatype but nothing
        // else from these rows.
        return CALELEMENTHELPER.queryOriginalCollection("id,name,longnumber,uniquecode,number,parent,datatype", new QFilter[]{filter});
    }

    /**
     * 获取考勤项目数据
     *
     * @return 考勤项目数据集合
     */
    public DynamicObjectCollection getAttItemDyList(String selectFields, QFilter... otherFilters) {
        // Caller filters go in first and the fixed status/version filter is appended last. A null
        // or empty varargs array simply means only the fixed filter applies.
        List<QFilter> filterList = Lists.newArrayListWithExpectedSize(4);
        if (otherFilters != null && otherFilters.length > 0) {
            filterList.addAll(Arrays.asList(otherFilters));
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        // 只取数据状态为已审核且为当前版本的数据
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        filterList.add(filter);

        return helper.queryOriginalCollection(selectFields, filterList.toArray(new QFilter[0]));
    }

    /**
     * 获取常量参数数据
     *
     * @return 常量参数数据集合
     */
    public DynamicObjectCollection getConstParamDyList(String selectFields, QFilter... otherFilters) {
        List<QFilter> filterList = Lists.newArrayListWithExpectedSize(4);
        if (otherFilters != null && otherFilters.length > 0) {
            filterList.addAll(Arrays.asList(otherFilters));
        }
        // Same shape as getAttItemDyList, but on constant parameters, with an extra enable
        // condition.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_constparam");
        // 只取数据状态为已审核、当前版本且已启用的数据
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        // Constant parameters must also be enabled ("1"), which attendance items are not required
        // to be here.
        filter.and(new QFilter("enable", "=", "1"));
        filterList.add(filter);

        return helper.queryOriginalCollection(selectFields, filterList.toArray(new QFilter[0]));
    }

    /**
     * 剔除没有子集的计算要素分类
     * 分类复用了计算要素的基础分类数据，
     * 导致分类中存在没有子要素的情况。
     * 因此在此剔除.
     */
    public List<DynamicObject> excludeWithoutChildrenCategory(final List<DynamicObject> allEleCategoryList) {
        // The ids of all given categories; the query below finds every element whose parent is one
        // of them.
        List<Long> idList = allEleCategoryList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // 获取计算要素数据
        DynamicObjectCollection calElementDyList = FormulaSetService.getInstance().getCalElementDyList(new QFilter("parent", "in", idList));
        // When no element has a parent in the list, the input is returned untouched: every
        // category is kept, not none.
        if (WTCCollections.isEmpty(calElementDyList)) {
            return allEleCategoryList;
        }
        // 取所有计算要素的父分类id的非重集合
        Set<Long> hasChildrenCategoryIdSet = calElementDyList.stream().map(dy ->
                WTCDynamicObjectUtils.getBaseDataId(dy, "parent")).collect(Collectors.toSet());
        // The attendance result category is kept even if it has no child rows in wtp_calelement.
        hasChildrenCategoryIdSet.add(CALELEMENT_OF_ATTRESULT);

        // Removal goes through the iterator, so the caller's list is changed in place and must
        // support remove. The returned list is that same object.
        Iterator<DynamicObject> iterator = allEleCategoryList.iterator();

        while (iterator.hasNext()) {
            long id = iterator.next().getLong("id");
            if (!hasChildrenCategoryIdSet.contains(id)) {
                iterator.remove();
            }
        }

        return allEleCategoryList;
    }

    /**
     * 构建公式设置(计算要素)数据
     *
     * @param scene 使用场景
     * @return 公式设置树，场景为空时为空列表
     */
    public Optional<List<TreeNodeItem>> getCalItemList(final String scene, DynamicObject dataEntity) {
        // An empty scene gives an Optional holding an empty list; this method never returns
        // Optional.empty.
        if (HRStringUtils.isEmpty(scene)) {
            return Optional.of(new ArrayList<>(0));
        }
        List<TreeNodeItem> treeNodeItems = buildCalItemByScene(scene, dataEntity);
        return Optional.of(treeNodeItems);
    }

    /**
     * 初始构建公式设置(计算要素)数据
     *
     * @param scene 使用场景
     * @return 公式设置树
     */
    public List<TreeNodeItem> initItemTree(final String scene, DynamicObject dataEntity) {
        // Unlike getCalItemList there is no empty-scene check, so an empty or null scene takes the
        // non-"1" path in buildCalItemByScene.
        return buildCalItemByScene(scene, dataEntity);
    }

    /**
     * 根据使用场景构建对应的计算要素数据
     *
     * @param scene 使用场景
     * @param dataEntity 含创建组织的数据包
     * @return 公式设置树
     */
    private List<TreeNodeItem> buildCalItemByScene(final String scene, DynamicObject dataEntity) {
        // Only scene "1" selects the first preset rule. Any other value, including "2", an unknown
        // value or null, selects the second one.
        Long sceneId = HRStringUtils.equals("1", scene) ? PRESET_RETRIEVALRULE_AE_1070_S : PRESET_RETRIEVALRULE_QE_1080_S;
        QFilter filter = new QFilter("id", "=", sceneId);
        // 查询场景对应的检索方案
        final DynamicObject rule = new HRBaseServiceHelper("wtbd_scenerulecfg").loadDynamicObject(new QFilter[]{filter});
        // 场景适用的计算要素分类
        final DynamicObjectCollection entries = rule.getDynamicObjectCollection("entryentity");
        // 将分类取出做共用数据
        final Set<Long> categoryIds = entries.stream().map(entry -> entry.getLong("inputobject.id")).collect(Collectors.toSet());
        // 场景配置中配置的计算要素项id
        final Set<Long> itemIds = new HashSet<>(16);
        // 排序
        final List<Long> sortedItemIds = new ArrayList<>(16);
        // 场景配置的字段显示名称，优先作为计算项名称显示
        final Map<Long, String> idToDisplayNameMap = new HashMap<>(16);
        // itemIds drops repeated field ids while sortedItemIds keeps the configured order with
        // repeats. A field id of 0 (no field chosen) is skipped. If a field appears twice with
        // display names, the later name wins.
        for (DynamicObject entry : entries) {
            // 获取子分录
            DynamicObjectCollection subEntries = entry.getDynamicObjectCollection("subentryentity");
            subEntries.forEach(subEntry -> {
                long fieldId = subEntry.getLong("fieldid.id");
                if (fieldId != 0) {
                    itemIds.add(fieldId);
                    sortedItemIds.add(fieldId);
                    // An empty display name leaves the entry out of the map, so buildCalItem falls
                    // back to the record's own name.
                    if (HRStringUtils.isNotEmpty(subEntry.getString("fielddisplayname"))) {
                        idToDisplayNameMap.put(fieldId, subEntry.getString("fielddisplayname"));
                    }
                }
            });
        }

        // Loads every scene field configuration record with no filter. Both categories and items
        // are later looked up by id in this array.
        DynamicObject[] allItems = new HRBaseServiceHelper("wtbd_scenefieldcfg").loadDynamicObjectArray(new QFilter[]{});
        List<TreeNodeItem> treeNodeItems = new LinkedList<>();
        // Must run before the appends below: the attendance items and constant parameters are
        // added after sorting, so they stay at the end in query order.
        buildCalItem(allItems, categoryIds, itemIds, treeNodeItems, scene, sortedItemIds, idToDisplayNameMap);
        // 若场景id指向-假勤出勤计算，则需要追加考勤项目及常量参数要素
        if (HRStringUtils.equals("1", scene)) {
            // Both appends restrict base data to the org read from dataEntity's createorg field.
            buildCalItemForAttItem(treeNodeItems, dataEntity);
            buildCalItemForConstParam(treeNodeItems, dataEntity);
        }
        return treeNodeItems;
    }

    /**
     * 构造常量参数要素数据
     *
     * @param treeNodeItems 已构造的计算要素数据
     * @param dataEntity 含创建组织的数据包
     */
    private void buildCalItemForConstParam(final List<TreeNodeItem> treeNodeItems, final DynamicObject dataEntity) {
        // Base data filter for the creating org, passed as an extra filter on top of the
        // status/version/enable one.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_constparam", WTCDynamicObjectUtils.getBaseDataId(dataEntity, "createorg"));
        DynamicObjectCollection constParamList = FormulaSetService.getInstance().getConstParamDyList("id,name,number,type,description", baseDataFilter);
        // 名称存在重复，则要显示编码
        List<Long> nameRepeatIdList = this.getNameRepeatAttItem(constParamList);
        for (DynamicObject dy : constParamList) {
            CalItem calItem = new CalItem();
            calItem.setItemCategory("AE");
            calItem.setId(String.valueOf(dy.getLong("id")));
            // Every constant parameter hangs under the constant parameter category, which
            // buildCalItem adds to the category set for scene "1".
            calItem.setParentId(String.valueOf(CALELEMENT_CATEGORY_OF_CONSTPARAM));
            String type = dy.getString("type");
            // The type label is appended first and the number suffix second, so a repeated name
            // reads name_label_number.
            String name = this.getConstParamName(type, dy.getString("name"));
            String number = dy.getString("number");
            // 名称存在重复，则要显示编码
            calItem.setName(nameRepeatIdList.contains(dy.getLong("id")) ? name + "_" + number : name);
            // Unique code is the fixed prefix plus the entity name and the record id.
            calItem.setUniqueCode("FM$B$wtbd_constparam$" + dy.getLong("id"));
            // The "BOOLEAN" type is shown as TEXT; every other type string goes through
            // DataTypeEnum.getDataType.
            calItem.setDataType("BOOLEAN".equals(type) ? DataTypeEnum.TEXT : DataTypeEnum.getDataType(type));
            treeNodeItems.add(calItem);
        }
    }

    private String getConstParamName(String type, String name) {
        // Types are matched case-insensitively against the enum codes. An unknown or null type
        // returns the name without a label.
        if (ConstParamTypeEnum.STRING.getCode().equalsIgnoreCase(type)) {
            name = ResManager.loadKDString("%1$s_文本", "FormulaSetService_1", "wtc-wtp-business", name);
        } else if (ConstParamTypeEnum.NUMBER.getCode().equalsIgnoreCase(type)) {
            name = ResManager.loadKDString("%1$s_数值", "FormulaSetService_2", "wtc-wtp-business", name);
        } else if (ConstParamTypeEnum.DATE.getCode().equalsIgnoreCase(type)) {
            name = ResManager.loadKDString("%1$s_日期", "FormulaSetService_3", "wtc-wtp-business", name);
        } else if (ConstParamTypeEnum.BOOLEAN.getCode().equalsIgnoreCase(type)) {
            name = ResManager.loadKDString("%1$s_布尔", "FormulaSetService_4", "wtc-wtp-business", name);
        }
        return name;
    }

    /**
     * 构造考勤项目计算项
     *
     * @param treeNodeItems 已构造的计算项数据
     * @param dataEntity 含创建组织的数据包
     */
    private void buildCalItemForAttItem(final List<TreeNodeItem> treeNodeItems, final DynamicObject dataEntity) {
        // 获取考勤项目数据
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_attitem", WTCDynamicObjectUtils.getBaseDataId(dataEntity, "createorg"));
        // Attendance items of the creating org that are audited and current; enable is not checked
        // here.
        DynamicObjectCollection attItemList = FormulaSetService.getInstance().getAttItemDyList("id,name,number,isorginattitem,issyspreset,description", baseDataFilter);
        // 名称存在重复，则要显示编码
        List<Long> attItemIdList = this.getNameRepeatAttItem(attItemList);
        // 考勤项目加入到计算项中.
        for (DynamicObject dy : attItemList) {
            CalItem calItem = new CalItem();
            calItem.setItemCategory("AE");
            calItem.setId(String.valueOf(dy.getLong("id")));
            // The three branches cover every flag combination. Preset but not original gives
            // preset, not preset gives custom, and preset and original gives original, so a parent
            // id is always set.
            if (dy.getBoolean("issyspreset") && !dy.getBoolean("isorginattitem")) {
                // 系统预置：是 & 原始考勤项目：否 → 预置考勤项目
                calItem.setParentId(String.valueOf(CALELEMENT_CATEGORY_OF_PRESET_ITEM));
            } else if (!dy.getBoolean("issyspreset")) {
                // 系统预置：否 → 自定义考勤项目
                calItem.setParentId(String.valueOf(CALELEMENT_CATEGORY_OF_CUSTOM_ITEM));
            } else if (dy.getBoolean("isorginattitem")) {
                // 系统预置：是 & 原始考勤项目：是 → 原始考勤项目
                calItem.setParentId(String.valueOf(CALELEMENT_CATEGORY_OF_ORIGINAL_ITEM));
            }
            String name = dy.getString("name");
            String number = dy.getString("number");
            // 名称存在重复，则要显示编码
            calItem.setName(attItemIdList.contains(dy.getLong("id")) ? name + "_" + number : name);
            calItem.setUniqueCode("FM$B$wtbd_attitem$" + dy.getLong("id"));
            // Every attendance item is numeric, whatever its own settings.
            calItem.setDataType(DataTypeEnum.NUM);
            treeNodeItems.add(calItem);
        }
    }

    /**
     * 构建计算项
     *
     * @param allItems         所有的设计要素
     * @param categoryIds      设计要素的分类类型 ids
     * @param itemIds          设计要素的项目 ids
     * @param treeNodeItems    树形节点构成的集合
     * @param scene            区分构建类型
     * @param sortedItemIds    项目id的序列
     * @param idToDisplayNameMap 设计要素id与场景配置的显示名称
     */
    private void buildCalItem(final DynamicObject[] allItems, final Set<Long> categoryIds, final Set<Long> itemIds, final List<TreeNodeItem> treeNodeItems
        , final String scene, final List<Long> sortedItemIds, final Map<Long, String> idToDisplayNameMap) {
        // 每个设计要素的 id 对应 设计要素的动态对象本身
        Map<Long, DynamicObject> idToDyMap = new HashMap<>();
        // Rows with the same id overwrite each other, so the last one in the array is kept.
        Arrays.stream(allItems).forEach(item -> {
            DynamicObject object = idToDyMap.put(item.getLong("id"), item);
        });
        // For scene "1" the fixed categories are added to the caller's set so appended attendance
        // and constant items have parent nodes. Each added id must be present in idToDyMap,
        // because buildCalItemForCategory reads it without a null check.
        if (HRStringUtils.equals("1", scene)) {
            // 出勤计算 , 手动添加考勤要素
            categoryIds.add(CALELEMENT_OF_ATTRESULT);
            categoryIds.add(CALELEMENT_CATEGORY_OF_ORIGINAL_ITEM);
            categoryIds.add(CALELEMENT_CATEGORY_OF_PRESET_ITEM);
            categoryIds.add(CALELEMENT_CATEGORY_OF_CUSTOM_ITEM);
            categoryIds.add(CALELEMENT_CATEGORY_OF_CONSTPARAM);
        }
        // 排序的id
        List<Long> categoryIdsWithParent = new ArrayList<>(categoryIds);
        // 1. 构建分类项 2. 构建要素项
        buildCalItemForCategory(categoryIds, treeNodeItems, idToDyMap, categoryIdsWithParent);
        buildCalItem(itemIds, treeNodeItems, idToDyMap, idToDisplayNameMap);
        // Sorting runs only after categories and items are both in treeNodeItems.
        sortCalItem(categoryIdsWithParent, sortedItemIds, treeNodeItems, idToDyMap);
    }

    /**
     * 排序
     *
     * @param categoryIdsWithParent 分类排序
     * @param sortedItemIds         要素排序
     * @param treeNodeItems         构造好的计算项数据
     * @param idToDyMap             要素id与包本身的映射
     */
    private void sortCalItem(final List<Long> categoryIdsWithParent, final List<Long> sortedItemIds,
        final List<TreeNodeItem> treeNodeItems, final Map<Long, DynamicObject> idToDyMap) {
        // 分类放在要素前面, 所以下面先add分类再add要素
        List<Long> allSortIds = new ArrayList<>(10);
        // 分类按 index 排序
        List<Long> sortedCategoryIds = categoryIdsWithParent.stream().sorted(Comparator.comparingInt(l ->
                idToDyMap.containsKey(l) ? idToDyMap.get(l).getInt("index") : 0)).collect(Collectors.toList());
        // 先加分类 后加要素
        allSortIds.addAll(sortedCategoryIds);
        // Items follow all categories and keep the order configured in the scene sub-entries.
        allSortIds.addAll(sortedItemIds);
        // 混合所有的设计要素计算项 , 在 id 下标
        Map<String, Integer> idToIndexMap = new HashMap<>(16);
        // If an id occurs twice, the later position overwrites the earlier one. Example: an item
        // listed at positions 5 and 9 sorts as 9.
        for (int i = 0; i < allSortIds.size(); i++) {
            idToIndexMap.put(String.valueOf(allSortIds.get(i)), i);
        }
        // Nodes are matched by the string form of their id. A node whose id is not in the list
        // gets 0 and sorts with the first entry. The sort is stable, so ties keep their build
        // order.
        treeNodeItems.sort(Comparator.comparingInt(node -> idToIndexMap.getOrDefault(node.getId(), 0)));
    }

    /**
     * 构建设计要素的分类树
     *
     * @param categoryIds           该场景适用的所有分类项,包括父级分类项也会收集
     * @param treeNodeItems         收集构建好的计算项
     * @param idToDyMap             要素id与DynamicObject对象的映射关系
     * @param categoryIdsWithParent 排序id容器
     */
   private void buildCalItemForCategory(final Set<Long> categoryIds,
       final List<TreeNodeItem> treeNodeItems, final Map<Long, DynamicObject> idToDyMap, final List<Long> categoryIdsWithParent) {
        // 收集父级分类，用于递归构建
        Set<Long> parentCategoryIds = new HashSet<>();
        // Each call builds nodes for one level and then recurses on the parents it found. It stops
        // when no category at the current level has a nonzero parent. Every id passed in must have
        // a record in idToDyMap.
        for (Long categoryId : categoryIds) {
            // 分类自己本身的动态对象
            DynamicObject dy = idToDyMap.get(categoryId);
            // 父级分类Id
            long parentId = dy.getLong("parent.id");
            // 树结构
            TreeNodeItem treeNodeItem = new TreeNodeItem();
            // 设计要素分类本身的 id
            treeNodeItem.setId(String.valueOf(dy.getLong("id")));
            // 当前要素分类的名称
            treeNodeItem.setName(dy.getString("name"));
            // The category's unique code is its numberx field.
            treeNodeItem.setUniqueCode(dy.getString("numberx"));
            // 若不为0, 则放父级分类
            if (parentId != 0) {
                // 父分类动态对象
                DynamicObject parent = idToDyMap.get(parentId);
                // itemCategory 取父级分类的 numberx
                treeNodeItem.setItemCategory(Objects.nonNull(parent) ? parent.getString("numberx") : "");
                treeNodeItem.setParentId(String.valueOf(parentId));
                parentCategoryIds.add(parentId);
            }
            // 加入 要素分类树列表集合中
            treeNodeItems.add(treeNodeItem);
        }
        // Parents are added to the sort list before recursing, so the next level's parents land
        // after them.
        if (!parentCategoryIds.isEmpty()) {
            // 将分类排序
            categoryIdsWithParent.addAll(parentCategoryIds);
            // 构建一级父子类
            buildCalItemForCategory(parentCategoryIds, treeNodeItems, idToDyMap, categoryIdsWithParent);
        }
    }

    /**
     * 构建要素项
     *
     * @param itemIds  场景中的设计要素项集合
     * @param idToDyMap 要素Id与DynamicObject的映射
     * @param idToDisplayNameMap 设计要素ID与场景配置的显示名称的映射
     *
     */
    private void buildCalItem(final Set<Long> itemIds, final List<TreeNodeItem> treeNodeItems,
        final Map<Long, DynamicObject> idToDyMap, final Map<Long, String> idToDisplayNameMap) {
        // 遍历集合通过 id 拿对象
        for (Long itemId : itemIds) {
            // 拿到 id 操作设计要素的包本身
            DynamicObject dy = idToDyMap.get(itemId);
            // parent 是要素分类
            long parentId = dy.getLong("parent.id");
            CalItem calItem = new CalItem();
            if (parentId != 0) {
                // 拿 要素分类包本身
                DynamicObject parent = idToDyMap.get(parentId);
                // 取长编码的第一段
                calItem.setItemCategory(parent.getString("longnumber").split("\\.")[0]);
            }
            long id = dy.getLong("id");
            // 设计要素id
            calItem.setId(String.valueOf(id));
            // 设计要素id的父级
            calItem.setParentId(String.valueOf(parentId));
            // 取设计要素名称,优先取场景配置的显示名称
            calItem.setName(idToDisplayNameMap.containsKey(id) ? idToDisplayNameMap.get(id) : dy.getString("name"));
            // 计算公式时实际取数的值
            calItem.setUniqueCode(dy.getString("uniquecode"));
            // 设计要素的数据类型转化成 公式设置的数据类型
            calItem.setDataType(retrievalItemTypeToCalItemType(dy.getString("type")));
            // Date items are marked so hour, minute and second are checked as well.
            if (DataTypeEnum.DATE.equals(calItem.getDataType())) {
                // 填充日期型为时间格式
                calItem.setCheckHourMinSec(true);
            }
            treeNodeItems.add(calItem);
        }
    }

    /**
     * 类型转换
     * 检索项类型转换为计算项类型
     */
    private DataTypeEnum retrievalItemTypeToCalItemType(final String type) {
        // Matching is case-sensitive and exact, so for example "Date" falls to OBJECT. A null type
        // throws from the switch.
        switch (type) {
            case "string":
            case "enum":
            case "boolean":
                return DataTypeEnum.TEXT;
            case "number":
            case "dynamicObject":
                return DataTypeEnum.NUM;
            case "date":
                return DataTypeEnum.DATE;
            case "array":
                return DataTypeEnum.ARRAY_OBJECT;
            default:
                return DataTypeEnum.OBJECT;
        }
    }

    /**
     * 获取考勤项目名称存在重复的id
     *
     * @param attItemList 考勤项目列表
     * @return 考勤项目名称存在重复的id数据集合
     */
    public List<Long> getNameRepeatAttItem(DynamicObjectCollection attItemList) {
        // The first row carrying a name is never flagged. Null names are tracked like any other,
        // so a second null-named row is flagged.
        List<Long> attItemIdList = Lists.newArrayListWithExpectedSize(10);
        Set<String> set = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject attItem : attItemList) {
            String name = attItem.getString("name");
            if (set.contains(name)) {
                attItemIdList.add(attItem.getLong("id"));
            }
            set.add(name);
        }
        return attItemIdList;
    }

    /**
     * 初始获取公式设置结果的计算数据
     *
     * @param scene 使用场景
     * @return 结果项列表，未知场景时为空
     */
    public Optional<List<ResultItem>> getSlResultItemList(final String scene) {
        // Scene "1" lists enabled attendance items, audited and current, with no org filter, all
        // as numbers with a fixed length and scale.
        if (HRStringUtils.equals("1", scene)) {
            // 假勤出勤计算，获取生效的考勤项目列表
            QFilter filter = new QFilter("enable", "=", "1");
            DynamicObjectCollection slDyList = FormulaSetService.getInstance().getAttItemDyList(
                    "id,name,number,isorginattitem,issyspreset,description", filter);
            // If the query returns null, control falls through to Optional.empty below.
            if (Objects.nonNull(slDyList)) {
                List<ResultItem> resultItems = new ArrayList<>(slDyList.size());
                for (DynamicObject item : slDyList) {
                    ResultItem resultItem = new ResultItem();
                    resultItem.setItemCategory("wtbd_attitem");
                    resultItem.setId(item.getLong("id") + "");
                    resultItem.setName(item.getString("name"));
                    resultItem.setUniqueCode("FM$B$wtbd_attitem$" + item.getLong("id"));
                    resultItem.setDataType(DataTypeEnum.NUM);
                    resultItem.setEntityNumber("wtbd_attitem");
                    // Fixed length 19 and scale 6 for every attendance result item.
                    resultItem.setDataLength(19);
                    resultItem.setScale(6);
                    resultItems.add(resultItem);
                }
                return Optional.of(resultItems);
            }
        } else if (HRStringUtils.equals("2", scene)) {
            // 只返回预置的结果项目
            QFilter filter = new QFilter("boid", "in", Lists.newArrayList(PRESET_QT_RESULTITEM_ID));
            List<ResultItem> resultItems = new ArrayList<>(1);
            DynamicObjectCollection slDyList = FormulaSetService.getInstance().getAttItemDyList(
                    "id,name,number,isorginattitem,issyspreset,description", filter);
            if (WTCCollections.isNotEmpty(slDyList)) {
                DynamicObject qtAttItem = slDyList.get(0);
                ResultItem resultItem = new ResultItem();
                resultItem.setItemCategory("wtbd_attitem");
                // The id is the preset constant, not the loaded row's id, and the unique code is
                // fixed; only the name comes from the row.
                resultItem.setId(PRESET_QT_RESULTITEM_ID + "");
                resultItem.setName(qtAttItem.getString("name"));
                resultItem.setUniqueCode("FM$A$A$3101_S");
                resultItem.setDataType(DataTypeEnum.ARRAY_OBJECT);
                resultItems.add(resultItem);
            }
            // With no matching row, scene "2" gives an Optional of an empty list, not
            // Optional.empty.
            return Optional.of(resultItems);
        }
        // Any scene other than "1" or "2", or a null query result in scene "1", ends here.
        return Optional.empty();
    }
}
