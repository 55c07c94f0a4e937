/*
 * Loads the public rule plans linked to attendance file or schedule rows, checks each row's date
 * range against its plan's firstbsed date, and trims stored schedule rows so incoming schedules do
 * not overlap them. genRulePlanMap builds a map from plan sign to plan id to plan rows, and
 * validatePlan reads that map, so call genRulePlanMap first with the same source and rows.
 * cutSchedulePlanList runs on its own path. It groups incoming rows by entity, loads the stored
 * active rows, cuts them in start-date order, and sorts the outcome into importList and newList.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.common.constants.AttFileConstants;
import kd.wtc.wtp.common.model.file.AttFilePlanScheduleCutVo;
import kd.wtc.wtp.constants.attfile.AttFileBaseKDString;

/**
 * 考勤档案外部业务数据助手
 */
public class AttFilePlanHelper implements AttFileConstants {

    /**
     * Logger used only by the schedule-cutting path, for start and end info traces and for a
     * warning when a page id maps to no plan enum.
     */
    private static final Log LOG = LogFactory.getLog(AttFilePlanHelper.class);
    /**
     * Fields loaded by every plan query. The id field is the grouping key of the returned maps,
     * and validatePlanDate reads name for the message text and firstbsed for the date comparison.
     */
    private static final String SELECT_PLAN_PROPERTIES = "firstbsed,id,name";


    private AttFilePlanHelper() {
    }

    /**
     * 构建公共规则信息Map
     */
    public static Map<String, Map<Long, List<DynamicObject>>> genRulePlanMap(String source, List<DynamicObject> dataList) {
        // Keyed by plan sign, then by plan id, each id mapping to the plan rows the query
        // returned. Any source other than "1" or "2" gets this empty map back.
        Map<String, Map<Long, List<DynamicObject>>> result = new HashMap<>(16);
        // Source "1" collects every plan field of attendance file rows. Source "2" reads one plan
        // field per row, chosen by the row's schedule entity.
        if (HRStringUtils.equals("1", source)) {
            return initAllRulePlan(result, dataList);
        } else if (HRStringUtils.equals("2", source)) {
            return initScheduleRulePlan(result, dataList);
        }
        return result;
    }

    /**
     * 排班数据关联计划
     */
    private static Map<String, Map<Long, List<DynamicObject>>> initScheduleRulePlan(Map<String, Map<Long, List<DynamicObject>>> result, List<DynamicObject> dataList) {
        // Plan ids are grouped by the row's entity name, so each schedule entity type costs one
        // query in queryPlan.
        Map<String, Set<Long>> planMap = new HashMap<>(16);
        for (DynamicObject data : dataList) {
            String entityName = data.getDataEntityType().getName();
            String key = AttFileScheduleEnum.getScheduleKeyByPageId(entityName);
            AttFilePlanEnum planEnum = AttFilePlanEnum.getBySign(key);
            // Rows whose entity maps to no plan enum are skipped and add nothing to any query.
            if (null == planEnum) {
                continue;
            }
            Set<Long> planIds = planMap.get(entityName);
            // A new set is made only the first time an entity is seen. The put below stores it, so
            // later rows of that entity add to the same set.
            if (HRCollUtil.isEmpty(planIds)) {
                planIds = new HashSet<>(dataList.size());
            }
            // For schedule rows the id is read through the enum's entity id field, whereas
            // initAllRulePlan reads it through the sign field.
            planIds.add(WTCDynamicObjectUtils.getBaseDataId(data, planEnum.getEntityId()));
            planMap.put(entityName, planIds);
        }
        // One query runs per distinct entity. Entities that resolve to the same plan sign merge
        // into one inner map in queryPlan.
        for (Map.Entry<String, Set<Long>> entry : planMap.entrySet()) {
            queryPlan(entry.getKey(), entry.getValue(), result);
        }
        return result;
    }

    /**
     * 根据排班实体分类查询对应的计划信息
     */
    private static void queryPlan(String entityName, Set<Long> planIds, Map<String, Map<Long, List<DynamicObject>>> result) {
        // Re-derives the plan enum from the entity name with the same lookup initScheduleRulePlan
        // used to decide which field held the ids.
        String key = AttFileScheduleEnum.getScheduleKeyByPageId(entityName);
        AttFilePlanEnum planEnum = AttFilePlanEnum.getBySign(key);
        // Returns without touching result when no enum matches or no ids were gathered.
        if (null == planEnum || HRCollUtil.isEmpty(planIds)) {
            return;
        }
        QFilter filter = getPlanFilter();
        // 构造实体查询名称
        HRBaseServiceHelper planHelper = new HRBaseServiceHelper(planEnum.getEntityNumber());
        QFilter idFilter = new QFilter("id", "in", planIds).and(filter);
        // Rows are grouped by id. A plan id missing from the query result, whether not found or
        // rejected by getPlanFilter, has no key, and validatePlanDate reports that as a plan data
        // error.
        Map<Long, List<DynamicObject>> group = Arrays.stream(planHelper.query(SELECT_PLAN_PROPERTIES, new QFilter[]{idFilter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
        // computeIfAbsent followed by putAll merges into any map already stored under this sign
        // instead of replacing it, so entities sharing a sign keep each other's plans.
        result.computeIfAbsent(planEnum.getSign(), k -> new HashMap<>(16)).putAll(group);
    }

    /**
     * 构造公共规则过滤条件
     *
     * @return QFilter
     */
    private static QFilter getPlanFilter() {
        // ANDs the history service's data-status filter with its current-version filter. The same
        // condition is reused by the plan lookups and by the stored-schedule load in
        // genSchedulePlanData.
        return WTCHisServiceHelper.dataStatusValidQFilter().and(WTCHisServiceHelper.isCurrentVersion(true));
    }

    /**
     * 档案关联的全部计划
     */
    private static Map<String, Map<Long, List<DynamicObject>>> initAllRulePlan(Map<String, Map<Long, List<DynamicObject>>> result, List<DynamicObject> dataList) {
        // One id set per plan type, each sized to the row count because a row adds at most one id
        // per type. Duplicate ids collapse in the set.
        Set<Long> vpIds = new HashSet<>(dataList.size());
        Set<Long> qtIds = new HashSet<>(dataList.size());
        Set<Long> tpIds = new HashSet<>(dataList.size());
        Set<Long> otpIds = new HashSet<>(dataList.size());
        Set<Long> exIds = new HashSet<>(dataList.size());
        Set<Long> adIds = new HashSet<>(dataList.size());
        Set<Long> idpIds = new HashSet<>(dataList.size());
        Set<Long> attIds = new HashSet<>(dataList.size());
        Set<Long> fmIds = new HashSet<>(dataList.size());
        Set<Long> swShiftIds = new HashSet<>(dataList.size());
        // Every row contributes one id per plan type, read through the enum's sign as the field
        // name.
        for (DynamicObject data : dataList) {
            vpIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFilePlanEnum.VP.getSign()));
            qtIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFilePlanEnum.QT.getSign()));
            tpIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFilePlanEnum.TP.getSign()));
            otpIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFilePlanEnum.OTP.getSign()));
            exIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFilePlanEnum.EXS.getSign()));
            adIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFilePlanEnum.AD.getSign()));
            idpIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFilePlanEnum.IDP.getSign()));
            attIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFilePlanEnum.ATT.getSign()));
            fmIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFilePlanEnum.FM.getSign()));
            swShiftIds.add(WTCDynamicObjectUtils.getBaseDataId(data, AttFilePlanEnum.SWSHIFT.getSign()));
        }
        QFilter commonFilter = getPlanFilter();
        // Ids of zero or below are dropped before querying, matching validatePlanDate, which
        // treats them as no linked plan. A type with no positive id gets no entry in result.
        vpIds = vpIds.stream().filter(id -> id > 0L).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(vpIds)) {
            // 构造实体查询名称
            HRBaseServiceHelper vpHelper = new HRBaseServiceHelper(AttFilePlanEnum.VP.getEntityNumber());
            QFilter vpFilter = new QFilter("id", "in", vpIds).and(commonFilter);
            Map<Long, List<DynamicObject>> vpGroup = Arrays.stream(vpHelper.query(SELECT_PLAN_PROPERTIES, new QFilter[]{vpFilter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            // put is used because each sign is filled exactly once here. The blocks below repeat
            // the same query for the other plan types.
            result.put(AttFilePlanEnum.VP.getSign(), vpGroup);
        }

        qtIds = qtIds.stream().filter(id -> id > 0L).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(qtIds)) {
            HRBaseServiceHelper qtHelper = new HRBaseServiceHelper(AttFilePlanEnum.QT.getEntityNumber());
            QFilter qtFilter = new QFilter("id", "in", qtIds).and(commonFilter);
            Map<Long, List<DynamicObject>> qtGroup = Arrays.stream(qtHelper.query(SELECT_PLAN_PROPERTIES, new QFilter[]{qtFilter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFilePlanEnum.QT.getSign(), qtGroup);
        }
        tpIds = tpIds.stream().filter(id -> id > 0L).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(tpIds)) {
            HRBaseServiceHelper tpHelper = new HRBaseServiceHelper(AttFilePlanEnum.TP.getEntityNumber());
            QFilter tpFilter = new QFilter("id", "in", tpIds).and(commonFilter);
            Map<Long, List<DynamicObject>> tpGroup = Arrays.stream(tpHelper.query(SELECT_PLAN_PROPERTIES, new QFilter[]{tpFilter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFilePlanEnum.TP.getSign(), tpGroup);
        }
        otpIds = otpIds.stream().filter(id -> id > 0L).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(otpIds)) {
            HRBaseServiceHelper otpHelper = new HRBaseServiceHelper(AttFilePlanEnum.OTP.getEntityNumber());
            QFilter otpFilter = new QFilter("id", "in", otpIds).and(commonFilter);
            Map<Long, List<DynamicObject>> otpGroup = Arrays.stream(otpHelper.query(SELECT_PLAN_PROPERTIES, new QFilter[]{otpFilter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFilePlanEnum.OTP.getSign(), otpGroup);
        }
        exIds = exIds.stream().filter(id -> id > 0L).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(exIds)) {
            HRBaseServiceHelper exHelper = new HRBaseServiceHelper(AttFilePlanEnum.EXS.getEntityNumber());
            QFilter exFilter = new QFilter("id", "in", exIds).and(commonFilter);
            Map<Long, List<DynamicObject>> exGroup = Arrays.stream(exHelper.query(SELECT_PLAN_PROPERTIES, new QFilter[]{exFilter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFilePlanEnum.EXS.getSign(), exGroup);
        }
        adIds = adIds.stream().filter(id -> id > 0L).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(adIds)) {
            HRBaseServiceHelper adHelper = new HRBaseServiceHelper(AttFilePlanEnum.AD.getEntityNumber());
            QFilter adFilter = new QFilter("id", "in", adIds).and(commonFilter);
            Map<Long, List<DynamicObject>> adGroup = Arrays.stream(adHelper.query(SELECT_PLAN_PROPERTIES, new QFilter[]{adFilter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFilePlanEnum.AD.getSign(), adGroup);
        }
        idpIds = idpIds.stream().filter(id -> id > 0L).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(idpIds)) {
            HRBaseServiceHelper idpHelper = new HRBaseServiceHelper(AttFilePlanEnum.IDP.getEntityNumber());
            QFilter idpFilter = new QFilter("id", "in", idpIds).and(commonFilter);
            Map<Long, List<DynamicObject>> idpGroup = Arrays.stream(idpHelper.query(SELECT_PLAN_PROPERTIES, new QFilter[]{idpFilter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFilePlanEnum.IDP.getSign(), idpGroup);
        }
        attIds = attIds.stream().filter(id -> id > 0L).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(attIds)) {
            HRBaseServiceHelper attHelper = new HRBaseServiceHelper(AttFilePlanEnum.ATT.getEntityNumber());
            QFilter attFilter = new QFilter("id", "in", attIds).and(commonFilter);
            Map<Long, List<DynamicObject>> attGroup = Arrays.stream(attHelper.query(SELECT_PLAN_PROPERTIES, new QFilter[]{attFilter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFilePlanEnum.ATT.getSign(), attGroup);
        }
        fmIds = fmIds.stream().filter(id -> id > 0L).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(fmIds)) {
            HRBaseServiceHelper foHelper = new HRBaseServiceHelper(AttFilePlanEnum.FM.getEntityNumber());
            QFilter foFilter = new QFilter("id", "in", fmIds).and(commonFilter);
            Map<Long, List<DynamicObject>> foGroup = Arrays.stream(foHelper.query(SELECT_PLAN_PROPERTIES, new QFilter[]{foFilter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFilePlanEnum.FM.getSign(), foGroup);
        }
        swShiftIds = swShiftIds.stream().filter(id -> id > 0L).collect(Collectors.toSet());
        if (HRCollUtil.isNotEmpty(swShiftIds)) {
            HRBaseServiceHelper foHelper = new HRBaseServiceHelper(AttFilePlanEnum.SWSHIFT.getEntityNumber());
            QFilter swShiftFilter = new QFilter("id", "in", swShiftIds).and(commonFilter);
            Map<Long, List<DynamicObject>> foGroup = Arrays.stream(foHelper.query(SELECT_PLAN_PROPERTIES, new QFilter[]{swShiftFilter})).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
            result.put(AttFilePlanEnum.SWSHIFT.getSign(), foGroup);
        }
        // result holds one inner map per plan type that had a positive id, even when that type's
        // query found no rows.
        return result;
    }


    /**
     * 校验公共规则关联信息是否合法
     *
     * @return key:考勤档案id ，value:错误消息集合
     */
    public static Map<Long, List<String>> validatePlan(String source, List<DynamicObject> dataList, Map<String, Map<Long, List<DynamicObject>>> planMap) {
        // Only rows with at least one error get an entry, keyed by the row's primary key cast to
        // Long.
        Map<Long, List<String>> errMsgMap = new HashMap<>(dataList.size());
        // Should match the source passed to genRulePlanMap, because the two paths read plan ids
        // through different fields and the lookups below rely on the map that call built.
        boolean isScheduleSource = HRStringUtils.equals("2", source);
        for (DynamicObject data : dataList) {
            // Time-type history schedule pages are skipped before any date check.
            if (AttFileScheduleEnum.getIsTimeHisByPageId(data.getDataEntityType().getName())) {
                // 时间类的历史排班表，不校验公共规则
                continue;
            }

            // Schedule rows check a single plan, so they yield at most one message. File rows may
            // collect one message per plan type.
            List<String> errMsgList = isScheduleSource ? new ArrayList<>(1) : new ArrayList<>(8);
            Date startDate = data.getDate("startdate");
            Date endDate = data.getDate("enddate");
            // Rows with no start date are skipped entirely. A missing end date is allowed and
            // handled in validatePlanDate.
            if (null == startDate) {
                // 无效日期排除
                continue;
            }
            if (!isScheduleSource) {
                validateAllRulePlan(data, errMsgList, planMap, startDate, endDate);
            } else {
                validateScheduleRulePlan(data, errMsgList, planMap, startDate, endDate);
            }
            if (HRCollUtil.isNotEmpty(errMsgList)) {
                errMsgMap.put((Long) data.getPkValue(), errMsgList);
            }
        }
        return errMsgMap;
    }

    /**
     * 考勤档案数据项关联计划校验
     */
    private static void validateAllRulePlan(DynamicObject data, List<String> errMsgList, Map<String, Map<Long, List<DynamicObject>>> planMap, Date startDate, Date endDate) {
        // Iterates every enum constant, so a constant added to AttFilePlanEnum is checked here
        // too. planMap.get returns null for a sign with no entry, and validatePlanDate only reads
        // that map once the planId is positive.
        AttFilePlanEnum[] planEnums = AttFilePlanEnum.values();
        for (AttFilePlanEnum planEnum : planEnums) {
            long planId = WTCDynamicObjectUtils.getBaseDataId(data, planEnum.getSign());
            String errMsg = validatePlanDate(planId, startDate, endDate, planMap.get(planEnum.getSign()), planEnum.getPageName());
            if (HRStringUtils.isNotEmpty(errMsg)) {
                errMsgList.add(errMsg);
            }
        }
    }

    /**
     * 历史排班表中的排班计划校验
     */
    private static void validateScheduleRulePlan(DynamicObject data, List<String> errMsgList, Map<String, Map<Long, List<DynamicObject>>> planMap, Date startDate, Date endDate) {
        String entityName = data.getDataEntityType().getName();
        String key = AttFileScheduleEnum.getScheduleKeyByPageId(entityName);
        AttFilePlanEnum planEnum = AttFilePlanEnum.getBySign(key);
        if (null == planEnum) {
            return;
        }
        // Reads the id through the entity id field, the same field initScheduleRulePlan collected,
        // so the id lines up with the map built there.
        long planId = WTCDynamicObjectUtils.getBaseDataId(data, planEnum.getEntityId());
        String errMsg = validatePlanDate(planId, startDate, endDate, planMap.get(planEnum.getSign()), planEnum.getPageName());
        if (HRStringUtils.isNotEmpty(errMsg)) {
            errMsgList.add(errMsg);
        }
    }

    /**
     * 单条规则相关校验
     */
    private static String validatePlanDate(long planId, Date startDate, Date endDate, Map<Long,
            List<DynamicObject>> planMap, String planName) {
        // Ids of zero or below mean the row links no plan. They pass without any lookup, so the
        // possibly null planMap is never read.
        if (planId <= 0L) {
            // ==0 ，表示不关联公共规则，正常
            return null;
        }
        // An open end date is replaced by WTCDateUtils' maximum end date, so an open-ended row is
        // checked up to that date.
        if (null == endDate) {
            endDate = WTCDateUtils.getMaxEndDate();
        }
        // A reversed date range yields no message here.
        if (endDate.before(startDate)) {
            // 结束日期在开始日期之前，无效日期信息，不校验
            return null;
        }
        List<DynamicObject> planList = planMap.get(planId);
        // The loaded plan's own name labels the message. When the plan was not loaded, the page
        // name given by the caller is used instead.
        String name = HRCollUtil.isEmpty(planList) ? planName : planList.get(0).getString("name");
        if (HRCollUtil.isEmpty(planList)) {
            // 获取不到计划信息，未找到计划信息
            return AttFileBaseKDString.planDataErrorTips(name);
        }
        // Only the first row of the group is read. Grouping by id means every row in a group
        // shares that id.
        Date firstBsed = planList.get(0).getDate("firstbsed");
        if (null == firstBsed) {
            // 获取不到计划信息，未找到计划信息
            return AttFileBaseKDString.planDataErrorTips(name);
        }
        // 判断首次编制时间是否在关联的公共规则信息的时间内
        if (firstBsed.after(startDate)) {
            // When firstbsed falls after startDate, the message covers startDate through the
            // earlier of endDate and the day before firstbsed. For example, start Jan 1, end Mar
            // 31 and firstbsed Feb 10 give Jan 1 to Feb 9, while firstbsed Apr 5 gives Jan 1 to
            // Mar 31.
            String start = WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate);
            Date minEnd = firstBsed.after(endDate) ? endDate : WTCDateUtils.getBeforeDate(firstBsed);
            String end = WTCInteDateUtil.formatDateBySysTzAndUserFmt(minEnd);
            return AttFileBaseKDString.planDateTips(start, end, name);
        } else if (firstBsed.after(endDate)) {
            String start = WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate);
            String end = WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate);
            return AttFileBaseKDString.planDateTips(start, end, name);
        }
        // A firstbsed on or before startDate means the plan covers the range, and null is
        // returned.
        return null;
    }

    /**
     * 非时间类历史排班表进行处理
     */
    public static Map<String, List<DynamicObject>> cutSchedulePlanList(List<DynamicObject> notTimeHisDyList,
                                                                       Set<Long> attFileBoIdSet) {
        if (LOG.isInfoEnabled()) {
            LOG.info("AttFilePlanHelper.cutSchedulePlanList start ...");
        }
        // Capacity is twice the input because one incoming row can split a stored row in two,
        // adding an extra entry (the middle-overlap case in cutPendingSchedule).
        List<AttFilePlanScheduleCutVo> result = new ArrayList<>(notTimeHisDyList.size() * 2);
        // Grouping by entity name means each schedule entity is loaded and cut independently, with
        // its own service helper and plan enum.
        Map<String, List<DynamicObject>> notTimeHisDyGroupMap = notTimeHisDyList.stream()
                .collect(Collectors.groupingBy(dy -> dy.getDataEntityType().getName()));
        for (Map.Entry<String, List<DynamicObject>> notTimeHisDyEntry : notTimeHisDyGroupMap.entrySet()) {
            String name = notTimeHisDyEntry.getKey();
            List<DynamicObject> notTimeHisDys = notTimeHisDyEntry.getValue();
            genSchedulePlanData(name, notTimeHisDys, result, attFileBoIdSet);
        }

        // The returned map has at most two keys, "importList" and "newList". A key is absent when
        // no vo falls into it.
        Map<String, List<DynamicObject>> resultMap = new HashMap<>(4);
        for (AttFilePlanScheduleCutVo vo : result) {
            String entityName = vo.getSchedule().getDataEntityType().getName();
            // Uncut rows of an entity whose name contains "_dg" go to importList. Every other vo,
            // whether from another entity or a cut "_dg" row, goes to newList.
            if (entityName.contains("_dg") && !vo.isExistCut()) {
                List<DynamicObject> importList = resultMap.get("importList");
                if (null == importList) {
                    importList = new ArrayList<>(result.size());
                }
                importList.add(vo.getSchedule());
                resultMap.put("importList", importList);
            } else if (!entityName.contains("_dg") || (entityName.contains("_dg") && vo.isExistCut())) {
                List<DynamicObject> newList = resultMap.get("newList");
                if (null == newList) {
                    newList = new ArrayList<>(result.size());
                }
                newList.add(vo.getSchedule());
                resultMap.put("newList", newList);
            }
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("AttFilePlanHelper.cutSchedulePlanList end ...");
        }
        return resultMap;
    }

    /**
     * 排班计划信息切分，避免存在重叠
     */
    private static void genSchedulePlanData(String name, List<DynamicObject> notTimeHisDys,
                                            List<AttFilePlanScheduleCutVo> result,
                                            Set<Long> attFileBoIdSet) {
        if (LOG.isInfoEnabled()) {
            LOG.info("AttFilePlanHelper.genSchedulePlanData start ...");
        }
        // Helper bound to the schedule entity itself. It loads the stored rows and creates the
        // extra tail row in a middle split.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(name);
        String key = AttFileScheduleEnum.getScheduleKeyByPageId(name);
        AttFilePlanEnum planEnum = AttFilePlanEnum.getBySign(key);
        // Without a plan enum, this entity's rows are left out of result entirely, and only a
        // warning is logged.
        if (null == planEnum) {
            LOG.warn("cutSchedulePlan,not found pageId[{}]", name);
            return;
        }

        // Loads the stored rows of the given attendance files that pass getPlanFilter and have
        // busistatus "1". These are the rows the incoming schedules may need to trim.
        QFilter filter = new QFilter("attfileid.id", "in", attFileBoIdSet)
                .and(getPlanFilter())
                .and(new QFilter("busistatus", "=", "1"));
        DynamicObject[] currentScheduleDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        // Stored rows are grouped per attendance file, so each file's incoming rows are compared
        // only with that file's stored rows.
        Map<Long, List<DynamicObject>> currentMap = Arrays.stream(currentScheduleDys).collect(Collectors.groupingBy(dy -> dy.getLong("attfileid.id")));
        Map<Long, List<AttFilePlanScheduleCutVo>> pendingMap = new HashMap<>(attFileBoIdSet.size());
        // Incoming rows are processed in start-date order, and each is cut against the list left
        // by the previous rows of the same file, so the order changes the outcome. The grouped
        // list is sorted in place.
        Comparator<DynamicObject> comparator = Comparator.comparing(dy -> dy.getDate("startdate"));
        notTimeHisDys.sort(comparator);
        for (DynamicObject notTimeHisDy : notTimeHisDys) {
            Long attFileBoId = notTimeHisDy.getLong("attfileid.id");
            List<DynamicObject> currentDys = currentMap.get(attFileBoId);
            List<AttFilePlanScheduleCutVo> pendingDys = cutCurrentSchedule(pendingMap, notTimeHisDy, currentDys, attFileBoId, serviceHelper, planEnum);
            // The returned list replaces the file's pending state and becomes the baseline for
            // that file's next incoming row.
            pendingMap.put(attFileBoId, pendingDys);
        }

        for (Map.Entry<Long, List<AttFilePlanScheduleCutVo>> pendingEntry : pendingMap.entrySet()) {
            List<AttFilePlanScheduleCutVo> voList = pendingEntry.getValue();
            for (AttFilePlanScheduleCutVo vo : voList) {
                // Stored rows that no cut touched still carry existNotChange and are left out, as
                // are entries without a schedule. Everything else, including each incoming row,
                // goes to result.
                if (null == vo.getSchedule() || vo.isExistNotChange()) {
                    continue;
                }
                result.add(vo);
            }
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("AttFilePlanHelper.genSchedulePlanData end ...");
        }
    }

    /**
     * 对待处理的排班进行处理
     */
    private static List<AttFilePlanScheduleCutVo> cutCurrentSchedule(Map<Long, List<AttFilePlanScheduleCutVo>> pendingMap,
                                                                     DynamicObject notTimeHisDy,
                                                                     List<DynamicObject> currentDys,
                                                                     Long attFileBoId,
                                                                     HRBaseServiceHelper serviceHelper,
                                                                     AttFilePlanEnum planEnum) {
        // Chooses the baseline to cut against. A file's first incoming row uses the stored rows;
        // later rows use the pending list, which already holds those stored rows as trimmed so
        // far.
        List<AttFilePlanScheduleCutVo> pendingDys = pendingMap.get(attFileBoId);
        // With no stored and no pending rows, the incoming row stands alone with neither cut flag
        // set.
        if (HRCollUtil.isEmpty(currentDys) && HRCollUtil.isEmpty(pendingDys)) {
            List<AttFilePlanScheduleCutVo> list = new ArrayList<>(1);
            AttFilePlanScheduleCutVo vo = new AttFilePlanScheduleCutVo();
            vo.setSchedule(notTimeHisDy);
            list.add(vo);
            return list;
        } else if (HRCollUtil.isNotEmpty(currentDys) && HRCollUtil.isEmpty(pendingDys)) {
            // First incoming row of a file that has stored rows: those rows are wrapped as
            // unchanged entries and then cut.
            return cutPendingSchedule(currentDys, new ArrayList<>(0), notTimeHisDy, serviceHelper, planEnum);
        } else if (HRCollUtil.isNotEmpty(pendingDys)) {
            // Later rows of a file pass currentDys as empty, because its rows already live in
            // pendingDys, possibly trimmed.
            return cutPendingSchedule(new ArrayList<>(0), pendingDys, notTimeHisDy, serviceHelper, planEnum);
        }
        return pendingDys;
    }

    /**
     * 将待入库信息根据导入信息拆分
     */
    private static List<AttFilePlanScheduleCutVo> cutPendingSchedule(List<DynamicObject> currentDys,
                                                                     List<AttFilePlanScheduleCutVo> pendingDys,
                                                                     DynamicObject notTimeHisDy,
                                                                     HRBaseServiceHelper serviceHelper,
                                                                     AttFilePlanEnum planEnum) {
        // existDys is pendingDys when given. Otherwise it is the stored rows wrapped with
        // existNotChange set to true, so untouched ones can be filtered out later.
        List<AttFilePlanScheduleCutVo> existDys;
        if (HRCollUtil.isNotEmpty(pendingDys)) {
            existDys = pendingDys;
        } else {
            List<AttFilePlanScheduleCutVo> list = new ArrayList<>(currentDys.size());
            for (DynamicObject dy : currentDys) {
                AttFilePlanScheduleCutVo vo = new AttFilePlanScheduleCutVo();
                vo.setSchedule(dy);
                vo.setExistNotChange(true);
                list.add(vo);
            }
            existDys = list;
        }

        Comparator<AttFilePlanScheduleCutVo> comparator = Comparator.comparing(vo -> vo.getSchedule().getDate("startdate"));
        // When pendingDys was passed in, this sort reorders that list in place.
        existDys.sort(comparator);
        List<AttFilePlanScheduleCutVo> newPendingDys = new ArrayList<>(existDys.size() + 1);
        Date compareStartDate = notTimeHisDy.getDate("startdate");
        Date compareEndDate = notTimeHisDy.getDate("enddate");
        long newId = notTimeHisDy.getLong("id");
        for (AttFilePlanScheduleCutVo existVo : existDys) {
            boolean isExistNotChange = existVo.isExistNotChange();
            DynamicObject existDy = existVo.getSchedule();
            long existId = existDy.getLong("id");
            // An entry holding the same record as the incoming row is dropped. The incoming row is
            // appended at the end instead, so the record is not listed twice. An id of zero or
            // below never matches.
            if (newId == existId && newId > 0L) {
                continue;
            }
            Date curStartDate = existDy.getDate("startdate");
            Date curEndDate = existDy.getDate("enddate");
            // Case one: the incoming row starts on or before the stored start and ends inside the
            // stored row, before its end. The stored row then starts the day after the incoming
            // end, so stored Jan 10–Jan 31 with incoming Jan 5–Jan 15 becomes Jan 16–Jan 31. The
            // set changes the record object itself.
            if (!compareStartDate.after(curStartDate) && !compareEndDate.before(curStartDate) && compareEndDate.before(curEndDate)) {
                // 情况一，开始在前且结束在中间
                Date curStartDatePlus = WTCDateUtils.getNextDate(compareEndDate);
                existDy.set("startdate", curStartDatePlus);
                AttFilePlanScheduleCutVo vo = new AttFilePlanScheduleCutVo();
                vo.setSchedule(existDy);
                vo.setExistCut(true);
                newPendingDys.add(vo);
            } else if (!compareEndDate.before(curEndDate) && compareStartDate.after(curStartDate) && !compareStartDate.after(curEndDate)) {
                // 情况二，开始在中间且结束在最后
                Date curEndDateMinus = WTCDateUtils.getBeforeDate(compareStartDate);
                // Case two: the incoming row starts after the stored start, on or before its end,
                // and ends on or after its end. The stored row then ends the day before the
                // incoming start, so stored Jan 1–Jan 20 with incoming Jan 15–Feb 10 becomes Jan
                // 1–Jan 14.
                existDy.set("enddate", curEndDateMinus);
                AttFilePlanScheduleCutVo vo = new AttFilePlanScheduleCutVo();
                vo.setSchedule(existDy);
                vo.setExistCut(true);
                newPendingDys.add(vo);
            } else if (compareStartDate.after(curStartDate) && compareEndDate.after(curStartDate) && compareEndDate.before(curEndDate)) {
                // 情况三，开始在中间且结束在中间
                Date curFirstEnd = WTCDateUtils.getBeforeDate(compareStartDate);
                // Case three: the incoming row lies strictly inside the stored row. The stored row
                // keeps its start and ends the day before the incoming start. A new row runs from
                // the day after the incoming end to the old end, which is read here before it is
                // overwritten. Stored Jan 1–Jan 31 with incoming Jan 10–Jan 20 gives Jan 1–Jan 9
                // and Jan 21–Jan 31.
                Date pendingEnd = existDy.getDate("enddate");
                existDy.set("enddate", curFirstEnd);
                AttFilePlanScheduleCutVo vo = new AttFilePlanScheduleCutVo();
                vo.setExistCut(true);
                vo.setSchedule(existDy);
                newPendingDys.add(vo);
                // The tail row is a fresh empty object of the same entity. It copies the stored
                // row's file, file version, org, plan, attendstatus and busistatus, and it carries
                // no cut flag.
                DynamicObject curLastDy = serviceHelper.generateEmptyDynamicObject();
                Date curLastStart = WTCDateUtils.getNextDate(compareEndDate);
                curLastDy.set("startdate", curLastStart);
                curLastDy.set("enddate", pendingEnd);
                curLastDy.set("attfileid", existDy.getLong("attfileid.id"));
                curLastDy.set("attfilevid", existDy.getLong("attfilevid.id"));
                curLastDy.set("org", existDy.getLong("org.id"));
                // The plan value is written under the sign but read through the entity id, the
                // same pair of fields the schedule paths above use.
                curLastDy.set(planEnum.getSign(), existDy.getLong(planEnum.getEntityId()));
                curLastDy.set("attendstatus", existDy.getString("attendstatus"));
                curLastDy.set("busistatus", existDy.getString("busistatus"));
                AttFilePlanScheduleCutVo cutVo = new AttFilePlanScheduleCutVo();
                cutVo.setSchedule(curLastDy);
                newPendingDys.add(cutVo);
            } else if (!compareStartDate.after(curStartDate) && !compareEndDate.before(curStartDate)) {
                // 情况四，开始在前且结束在后
                existDy.set("busistatus", "0");
                AttFilePlanScheduleCutVo vo = new AttFilePlanScheduleCutVo();
                vo.setExistCut(true);
                vo.setSchedule(existDy);
                newPendingDys.add(vo);
            } else if ((compareEndDate.after(curStartDate) && compareStartDate.before(curEndDate))) {
                // 有交集但不属于以上情况（如新数据日期不合法），该条已有数据不再保留
            } else {
                // 无交集，保留原数据
                AttFilePlanScheduleCutVo vo = new AttFilePlanScheduleCutVo();
                // No overlap: the entry is carried forward with its earlier cut flag. An untouched
                // stored row keeps existNotChange so genSchedulePlanData can leave it out. Stored
                // Jan 1–Jan 10 with incoming Jan 15–Jan 20 falls here.
                vo.setSchedule(existDy);
                vo.setExistCut(existVo.isExistCut());
                if (isExistNotChange) {
                    // 存在未变化数据
                    vo.setExistNotChange(true);
                }
                newPendingDys.add(vo);
            }
        }
        // The incoming row is appended once with no flags. The list is then re-sorted by start
        // date, so the file's next incoming row sees the entries in date order.
        AttFilePlanScheduleCutVo vo = new AttFilePlanScheduleCutVo();
        vo.setSchedule(notTimeHisDy);
        newPendingDys.add(vo);
        newPendingDys.sort(comparator);
        return newPendingDys;
    }
}
