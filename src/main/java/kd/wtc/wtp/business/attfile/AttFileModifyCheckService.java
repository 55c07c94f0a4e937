/*
 * Validates a batch of attendance file records being modified and returns, for each list index,
 * the set of messages that record produced. checkModifyFile first loads every shared lookup once
 * for the whole batch: employment-relation records by id, the latest stop-attendance version per
 * file boid, attendance state info (lock and freeze), person attendance periods and the record
 * parameters. It then runs the per-record date, organization, status, lock and freeze checks. The
 * employment-relation status map starts empty and is filled the first time a stop-status record
 * needs it, then reused by later records. After the loop, checkAttPersonOtherInfo adds at most one
 * more message per index.
 */
package kd.wtc.wtp.business.attfile;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.business.web.wtte.sysparam.AttRecordParamService;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;
import kd.wtc.wtp.business.attperson.AttPersonCheckService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.constants.AttFileConstants;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 修改考勤档案校验服务
 */
public class AttFileModifyCheckService implements AttFileConstants {
    /**
     * Returns the bean from the application context; checkModifyFile calls checkAttPersonOtherInfo
     * through this bean rather than through this.
     */
    public static AttFileModifyCheckService getInstance() {
        return WTCAppContextHelper.getBean(AttFileModifyCheckService.class);
    }

    /**
     * 获取人员任职经历关联id
     */
    private long getEmpPosOrgRelId(DynamicObject fileDy) {
        // When the field holds a raw Long it is read directly, otherwise the id of the referenced
        // object is read. A result of 0 means neither field was set, and the lookup in
        // checkModifyFile then misses and reports that the employment relation is not in effect.
        long empPosOrgRel = fileDy.get("hrpiempposorgrel") instanceof Long ? fileDy.getLong("hrpiempposorgrel") : fileDy.getLong("hrpiempposorgrel.id");
        // 任职经历关联字段名如果不是hrpiempposorgrel，取empposorgrel的值
        if (empPosOrgRel == 0) {
            empPosOrgRel = fileDy.get("empposorgrel") instanceof Long ? fileDy.getLong("empposorgrel") : fileDy.getLong("empposorgrel.id");
        }
        return empPosOrgRel;
    }

    /**
     * 校验组织生效日期可用性
     */
    private String checkOrgStartDate(Long affiliateAdminOrgId, Date bsedDate) {
        // A missing organization or effective date produces no message rather than a failure.
        if (affiliateAdminOrgId == null || bsedDate == null) {
            return "";
        }
        //根据档案的行政组织和生效日期，取不到所在行政组织的有效数据时返回提示
        Map<Long, List<Map<String, Object>>> orgMap = HAOSMServiceImpl.getInstance().batchGetOrgInfo(bsedDate, WTCHisServiceHelper.getMaxEndDate(), Collections.singletonList(affiliateAdminOrgId));
        if (HRMapUtils.isEmpty(orgMap)) {
            return AttFileKDString.getAttFileAndOrgBsedDateNotExistTips();
        }
        List<Map<String, Object>> orgVersionList = orgMap.get(affiliateAdminOrgId);
        if (HRCollUtil.isEmpty(orgVersionList)) {
            return AttFileKDString.getAttFileAndOrgBsedDateNotExistTips();
        }
        // 按行政组织版本的生效日期排序，取生效日期最早的一条与档案生效日期比较
        orgVersionList.sort(Comparator.comparing(map -> (Date) map.get("bsed")));
        Date orgDate = (Date) orgVersionList.get(0).get("bsed");
        String bsedDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsedDate);
        String orgDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(orgDate);
        if (bsedDate.before(orgDate)) {
            return AttFileKDString.getAttFileAndOrgBsedDateTips(bsedDateStr, orgDateStr);
        } else {
            return "";
        }
    }


    /**
     * 组织hrpi_empentrel数据
     */
    private void initHrPiEmpEntrElCheckMap(List<DynamicObject> checkDataList, Map<Long, Map<String, Object>> hrPiEmpEntrElCheckMap) {
        // Runs the query only while the map is empty, so in a batch it normally runs once. If the
        // query returns no rows, the map stays empty and the next stop-status record queries
        // again.
        if (WTCCollections.isEmpty(hrPiEmpEntrElCheckMap)) {
            // Collects employees from every record in the batch, not only stop-status ones, so a
            // single query serves them all.
            List<Long> employeeIdList = checkDataList.stream().map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")).collect(Collectors.toList());
            List<Map<String, Object>> employeeDataMapList = HRPIMServiceImpl.getInstance().listBatchEmployeeAttachs(employeeIdList, null, "hrpi_empentrel");
            for (Map<String, Object> hrPiEmpEntrElMap : employeeDataMapList) {
                // Each entry defaults to not terminated. The end date is stored only when the
                // labor-relation status equals the terminated id, so a non-terminated entry never
                // carries enddate.
                Map<String, Object> res = Maps.newHashMapWithExpectedSize(2);
                res.put("labrelstatusprd_stop", Boolean.FALSE);
                // 用工关系状态为终止时，记录用工结束日期
                if (hrPiEmpEntrElMap != null && LABRELSTATUSPRD_STOP_ID.equals(hrPiEmpEntrElMap.get("labrelstatusprd_id"))) {
                    res.put("labrelstatusprd_stop", Boolean.TRUE);
                    res.put("enddate", hrPiEmpEntrElMap.get("enddate"));
                }
                // Rows without an employee are dropped. If an employee has several rows, the last
                // row overwrites the earlier ones.
                if (hrPiEmpEntrElMap != null && hrPiEmpEntrElMap.get("employee") != null) {
                    hrPiEmpEntrElCheckMap.put((Long) hrPiEmpEntrElMap.get("employee"), res);
                }
            }
        }
    }


    /**
     * Passes an empty custom map, so the file version check is always performed on this path.
     */
    public Map<Integer, Set<String>> checkModifyFile(List<DynamicObject> checkDataList) {
        return checkModifyFile(checkDataList, Collections.emptyMap());
    }

    /**
     * The result is keyed by position in checkDataList. Every position reached by the loop gets a
     * set, and an empty set means the record passed.
     */
    public Map<Integer, Set<String>> checkModifyFile(List<DynamicObject> checkDataList, Map<String, Object> customMap) {
        if (WTCCollections.isEmpty(checkDataList)) {
            return Collections.emptyMap();
        }
        //重置考勤标签
        AttFileCheckService.getInstance().reSetAttTag(checkDataList);
        // 处理结果
        Map<Integer, Set<String>> result = Maps.newHashMapWithExpectedSize(checkDataList.size());
        // 用来校验任职经历
        Map<Long, DynamicObject> empPosOrgRelDyMap = getEmpPosOrgRelDyMap(checkDataList);
        // 用来校验有效的用工关系
        Map<Long, Map<String, Object>> hrPiEmpEntrElCheckMap = Maps.newHashMapWithExpectedSize(checkDataList.size());
        // key:档案boid，value:档案版本校验提示
        Map<Long, String> fileBoIdMsgMap = Maps.newHashMapWithExpectedSize(16);
        //来自协同时不做档案版本校验
        if (WTCCollections.isEmpty(customMap) || !"fromcoordination".equals(customMap.get("fromcoordination"))) {
            // Skipped only when customMap maps the key fromcoordination to the same string; any
            // other value still runs the version check.
            fileBoIdMsgMap.putAll(AttFileHelper.checkAttFileVersionAuth(checkDataList.toArray(new DynamicObject[0]), null, 0, false));
        }
        // boId集合
        List<Long> attFileBoIdList = checkDataList.stream().map(d -> d.getLong("boid")).collect(Collectors.toList());
        // key:档案boid，value:档案历史时间范围内有没有停止考勤档案,查询历史最近的一条
        Map<Long, DynamicObject> existAttStopFileMap = getExistAttStopFileMap(attFileBoIdList);
        // Fetched once and shared. It filters the period query and feeds frozeAllInfoMap for the
        // lock and freeze checks.
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(attFileBoIdList);
        // key:档案boId，value:时间集合
        Map<Long, List<PerAttPeriod>> perAttPeriodMapGroupByFileBoId = getPerAttPeriodMapGroupByFileBoId(checkDataList, attStateInfoBOS);
        // 查询参数
        long hrDefaultRootOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        // The parameter read from the HR default root org decides whether the freeze check in
        // checkAttStateInfo runs for every record.
        AttRecordParam attRecordParam = AttRecordParamService.getAttRecordParam(hrDefaultRootOrgId);
        // Null entries are dropped; for duplicate boids the first state info wins.
        Map<Long, AttStateInfoBO> frozeAllInfoMap = attStateInfoBOS.stream().filter(Objects::nonNull).collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity(), (oldValue, newValue) -> oldValue));
        for (int i = 0; i < checkDataList.size(); i++) {
            Set<String> msgSet = Sets.newHashSetWithExpectedSize(16);
            DynamicObject modifyDy = checkDataList.get(i);
            Date bsed = modifyDy.getDate("bsed");
            Date bsled = modifyDy.getDate("bsled");

            Date startDate = modifyDy.getDate("startdate");
            Date endDate = modifyDy.getDate("enddate");
            String endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate);
            String startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate);
            long fileBoId = modifyDy.getLong("boid");

            // 未传失效日期时取最大结束日期
            if (bsled == null) {
                // Substitutes the maximum end date so the later before/after comparisons always
                // have a value. As a result, an open-ended normal record fails the end-date check
                // unless its file end date is also the maximum.
                bsled = WTCHisServiceHelper.getMaxEndDate();
            }

            // 校验基础日期
            baseDateCheck(msgSet, modifyDy, bsed, bsled, startDate, endDate, endDateStr, startDateStr);

            //校验任职经历
            long empPosOrgRelId = getEmpPosOrgRelId(modifyDy);
            // 档案的任职经历
            DynamicObject empPosOrgRelDy = empPosOrgRelDyMap.get(empPosOrgRelId);
            // Without the employment relation, the remaining checks for this record are skipped.
            // The message is stored here, and the per-person check after the loop can still add to
            // the same set.
            if (empPosOrgRelDy == null) {
                msgSet.add(AttFileKDString.empPosOrgRelNotEffect());
                result.put(i, msgSet);
                continue;
            }

            // 任职经历开始日期
            Date empStartDate = empPosOrgRelDy.getDate("startdate");
            String empStartDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(empStartDate);

            //校验组织生效日期可用性
            Long attFileAdminOrgId = modifyDy.getLong("affiliateadminorg.id");
            String checkOrgStartDateMsg = checkOrgStartDate(attFileAdminOrgId, bsed);
            if (WTCStringUtils.isNotEmpty(checkOrgStartDateMsg)) {
                msgSet.add(checkOrgStartDateMsg);
            }

            //生效日期不能早于所在行政组织的任职开始日期{0}
            if (bsed.before(empStartDate)) {
                msgSet.add(ResManager.loadKDString("生效日期不能早于所在行政组织的任职开始日期{0}", "AttFileModifyCheckService_4", "wtc-wtp-business", new Object[]{empStartDateStr}));
            }

            // 校验停止考勤时间段
            String msg = checkExistAttStopFileDate(existAttStopFileMap, bsled, fileBoId);
            if (WTCStringUtils.isNotEmpty(msg)) {
                msgSet.add(msg);
            }

            // 正常考勤：失效日期不能晚于档案结束日期；停止考勤：校验用工关系及业务数据
            if (AttStatusEnum.ATT_NORMAL.getCode().equals(modifyDy.getString("atttag.attendstatus"))) {
                // Strict after: an expiry date equal to the file end date passes.
                if (bsled.after(endDate)) {
                    msgSet.add(ResManager.loadKDString("失效日期应早于或等于档案结束日期{0}。", "AttFileModifyCheckService_5", "wtc-wtp-business", new Object[]{endDateStr}));
                }
            } else if (AttStatusEnum.ATT_STOP.getCode().equals(modifyDy.getString("atttag.attendstatus"))) {
                // Stop status adds the employment termination and business-data checks; any other
                // status gets neither branch.
                checkStopAtt(checkDataList, hrPiEmpEntrElCheckMap, msgSet, modifyDy, bsed);
            }

            // 档案版本校验提示
            if (WTCCollections.isNotEmpty(fileBoIdMsgMap)) {
                // Only the version message for this record's boid is added.
                String existStopAttMsg = fileBoIdMsgMap.get(fileBoId);
                if (WTCStringUtils.isNotEmpty(existStopAttMsg)) {
                    msgSet.add(existStopAttMsg);
                }
            }

            // 考勤状态信息（锁定、冻结）
            AttStateInfoBO attStateInfoBO = frozeAllInfoMap.get(fileBoId);
            Date lockToDate = attStateInfoBO == null ? null : attStateInfoBO.getLockTo();

            // 停止考勤日期不能在锁定的人员考勤期间里
            perAttPeriodCheck(perAttPeriodMapGroupByFileBoId, msgSet, modifyDy, fileBoId, lockToDate);

            // 校验锁定及冻结日期
            checkAttStateInfo(attRecordParam, msgSet, modifyDy, attStateInfoBO, false);

            // 是否存在错误信息
            result.put(i, msgSet);
        }

        // 校验考勤人员其他信息
        Map<Integer, String> errMap = getInstance().checkAttPersonOtherInfo(checkDataList);
        for (int i = 0; i < checkDataList.size(); i++) {
            String errMsg = errMap.get(i);
            if (HRStringUtils.isNotEmpty(errMsg)) {
                // Never null here, because every loop iteration, including the early continue,
                // puts a set for its index.
                Set<String> errTips = result.get(i);
                errTips.add(errMsg);
            }
        }
        return result;
    }

    /**
     * 校验【停止考勤档案】生效日期的合法性
     */
    public String checkExistAttStopFileDate(Map<Long, DynamicObject> existAttStopFileMap, Date bsled, long fileBoId) {
        // The map holds the latest stop version per boid. Example: if that version starts on day
        // 20, an expiry date on day 20 or later is rejected, while day 19 passes. The expiry date
        // must be non-null, which the caller guarantees by substituting the maximum end date.
        DynamicObject stopAttFileDy = existAttStopFileMap.get(fileBoId);
        if (stopAttFileDy != null) {
            Date stopAttFileStartDate = stopAttFileDy.getDate("bsed");
            Date stopAttFileEndDate = stopAttFileDy.getDate("bsled");
            // 失效日期不早于停止考勤档案的生效日期时提示
            if (bsled.compareTo(stopAttFileStartDate) >= 0) {
                return ResManager.loadKDString("员工在{0}至{1}档案已停止考勤，保存失败。", "AttFileModifyCheckService_12", "wtc-wtp-business",
                        new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(stopAttFileStartDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(stopAttFileEndDate)});
            }
        }
        return "";
    }

    /**
     * 查询已存在的【停止考勤】档案
     */
    public Map<Long, DynamicObject> getExistAttStopFileMap(List<Long> attFileBoIdList) {
        // Searches all history versions in stop status, not just the current one, with no
        // permission filter, and reads only id, boid, bsed and bsled.
        AttFileQueryParam attFileQueryParamStopAtt = new AttFileQueryParam(false);
        attFileQueryParamStopAtt.setAttStatus(AttStatusEnum.ATT_STOP);
        attFileQueryParamStopAtt.setBeCurrent(false);
        attFileQueryParamStopAtt.setAuthCheck(false);
        attFileQueryParamStopAtt.setSetBoIds(new HashSet<>(attFileBoIdList));
        attFileQueryParamStopAtt.setProperties("id,boid,bsed,bsled");
        // Sorts ascending by effective date, and the merge keeps the later element, so each boid
        // maps to its stop version with the latest effective date.
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParamStopAtt).stream().sorted(Comparator.comparing(file -> file.getDate("bsed")))
                .collect(Collectors.toMap(d -> d.getLong("boid"), Function.identity(), (a, b) -> b));
    }


    /**
     * 停止考勤时，考勤周期如果锁定，停止考勤的日期不能在锁定日期里
     */
    private void perAttPeriodCheck(Map<Long, List<PerAttPeriod>> perAttPeriodMapGroupByFileBoId,
                                   Set<String> msgSet, DynamicObject modifyDy, long fileBoId, Date lockToDate) {
        if (AttStatusEnum.ATT_STOP.getCode().equals(modifyDy.getString("atttag.attendstatus")) && lockToDate != null) {
            List<PerAttPeriod> perAttPeriodList = perAttPeriodMapGroupByFileBoId.get(fileBoId);
            if (WTCCollections.isEmpty(perAttPeriodList)) {
                return;
            }
            // Picks a period whose begin and end both enclose the lock-to date, inclusive at both
            // ends; null periods are ignored.
            Optional<PerAttPeriod> any = perAttPeriodList.stream().filter(d -> {
                if (d == null) {
                    return false;
                } else {
                    return d.getPerAttBeginDate().compareTo(lockToDate) <= 0
                            && d.getPerAttEndDate().compareTo(lockToDate) >= 0;
                }
            }).findAny();
            if (any.isPresent()) {
                PerAttPeriod perAttPeriod = any.get();
                // Works from the day before the new effective date. Example: a locked period runs
                // day 1 to day 30 and lockTo is day 15. An effective date of day 10 gives day 9,
                // which lies in [1, 30) and is reported. An effective date of day 31 gives day 30,
                // which is not before the end, so it passes.
                Date fileBseDate = WTCDateUtils.addDays(modifyDy.getDate("bsed"), -1);
                if (fileBseDate.compareTo(perAttPeriod.getPerAttBeginDate()) < 0 ||
                        !fileBseDate.before(perAttPeriod.getPerAttEndDate())) {
                    return;
                }
                msgSet.add(ResManager.loadKDString("停止考勤日期所在人员考勤期间为锁定状态，请先解锁后操作。", "AttFileModifyCheckService_8", "wtc-wtp-business",
                        new Object[0]));
            }

        }
    }

    /**
     * 校验基础日期
     */
    private void baseDateCheck(Set<String> msgSet, DynamicObject modifyDy, Date bsed, Date bsled, Date startDate,
                               Date endDate, String endDateStr, String startDateStr) {
        // Both dates are non-null here because the caller substitutes the maximum end date for a
        // missing expiry date.
        if (bsled.before(bsed)) {
            // 失效日期不允许早于生效日期
            msgSet.add(ResManager.loadKDString("失效日期不允许早于生效日期。", "AttFileModifyCheckService_1", "wtc-wtp-business",
                    new Object[]{}));
        }

        // 生效日期不能早于档案开始日期{0}
        if (modifyDy.getDate("bsed").compareTo(startDate) < 0) {
            msgSet.add(ResManager.loadKDString("生效日期不能早于档案开始日期{0}。", "AttFileModifyCheckService_2",
                    "wtc-wtp-business", new Object[]{startDateStr}));
        }

        // 生效日期应早于或等于档案结束日期{0}
        if (bsed.after(endDate)) {
            msgSet.add(ResManager.loadKDString("生效日期应早于或等于档案结束日期{0}。", "AttFileModifyCheckService_3",
                    "wtc-wtp-business", new Object[]{endDateStr}));
        }
    }

    /**
     * 获取任职经历数据
     */
    private Map<Long, DynamicObject> getEmpPosOrgRelDyMap(List<DynamicObject> checkDataList) {
        // Records whose relation id resolves to 0 are included in the filter as well; they simply
        // match nothing.
        List<Long> empPosOrgRelIdList = checkDataList.stream().map(this::getEmpPosOrgRelId).collect(Collectors.toList());
        QFilter empPosOrgRelIdQFilter = new QFilter("id", "in", empPosOrgRelIdList);
        // Only id and startdate are loaded, which is all checkModifyFile reads from these objects.
        DynamicObject[] empPosOrgRelDyListAll = HRPIMServiceImpl.getInstance().listFieldsFilterInfo("id,startdate", empPosOrgRelIdQFilter, "hrpi_empposorgrel");
        return Arrays.stream(empPosOrgRelDyListAll).collect(Collectors.toMap(d -> d.getLong("id"), Function.identity()));
    }

    /**
     * 考勤修改保存时的考勤状态校验
     */
    public void checkAttStateInfo(AttRecordParam attRecordParam, Set<String> msgSet, DynamicObject modifyDy, AttStateInfoBO attStateInfoBO, boolean isAdd) {
        // Without state info there is nothing locked or frozen, so no message is added.
        if (attStateInfoBO == null) {
            return;
        }

        Date lockToDate = attStateInfoBO.getLockTo();

        // 生效日期不晚于锁定至日期时提示
        if (lockToDate != null && !modifyDy.getDate("bsed").after(lockToDate)) {
            // The same rule is worded for the effective date on modification and for the file
            // start date on add.
            if (!isAdd) {
                msgSet.add(String.format(Locale.ROOT, ResManager.loadKDString("生效日期只能晚于该人员的已锁定至%s。",
                                "AttFileModifyCheckService_9", "wtc-wtp-business", new Object[]{}),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockToDate)));
            } else {
                msgSet.add(String.format(Locale.ROOT, ResManager.loadKDString("档案开始日期只能晚于该人员的已锁定至%s。",
                                "AttFileModifyCheckService_10", "wtc-wtp-business", new Object[]{}),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockToDate)));
            }
        }

        // 开启档案冻结参数时，校验档案日期是否与已冻结日期范围重叠
        if (attRecordParam != null && attRecordParam.isAttefile()) {
            Date frozenStartDate = attStateInfoBO.getFrozenStartDate();
            Date frozenEndDate = attStateInfoBO.getFronzenEnDate();
            if (checkFrozenDate(frozenStartDate, frozenEndDate, modifyDy)) {
                // 已冻结的日期范围内不允许编辑档案相关信息，已冻结范围：{dateStart}至{dateEnd}。
                msgSet.add(
                        String.format(
                                ResManager.loadKDString(
                                        "已冻结的日期范围内不允许编辑档案相关信息，已冻结范围：%1$s至%2$S。",
                                        "AttFileModifyCheckService_11",
                                        "wtc-wtp-business",
                                        new Object[] {}),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenStartDate),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenEndDate)));
            }
        }
    }

    /**
     * 停止考勤时的判断
     */
    private void checkStopAtt(List<DynamicObject> checkDataList, Map<Long, Map<String, Object>> hrPiEmpEntrElCheckMap, Set<String> msgSet, DynamicObject modifyDy, Date bsed) {
        // Fills the shared map lazily so that batches without stop-status records never query
        // employment relations.
        initHrPiEmpEntrElCheckMap(checkDataList, hrPiEmpEntrElCheckMap);
        if (WTCCollections.isNotEmpty(hrPiEmpEntrElCheckMap)) {
            Long employeeId = modifyDy.getLong("employee.id");
            // An employee missing from the map skips both termination messages, but the
            // business-data check below still runs.
            Map<String, Object> checkEmp = hrPiEmpEntrElCheckMap.get(employeeId);
            if (WTCCollections.isNotEmpty(checkEmp)) {
                Object empEndDateObj = checkEmp.get("enddate");

                // 该人员未用工终止
                if (Boolean.FALSE.equals(checkEmp.get("labrelstatusprd_stop")) || empEndDateObj == null) {
                    msgSet.add(ResManager.loadKDString("该人员未用工终止，不允许停止考勤。", "AttFileModifyCheckService_6", "wtc-wtp-business",
                            new Object[]{}));
                }

                if (empEndDateObj != null) {
                    // 停止考勤的生效日期应晚于用工结束日期
                    Date empEndDate = (Date) empEndDateObj;
                    String empEndDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(empEndDate);
                    // Strict after: with an employment end on day 10, an effective date of day 10
                    // is rejected and day 11 passes.
                    if (!bsed.after(empEndDate)) {
                        msgSet.add(ResManager.loadKDString("停止考勤的生效日期只能晚于用工结束日期{0}。", "AttFileModifyCheckService_7", "wtc-wtp-business",
                                new Object[]{empEndDateStr}));
                    }
                }
            }
        }
        // Runs for every stop-status record, using the attendance tag id, and adds whatever
        // non-empty message the helper returns.
        long baseDataId = WTCDynamicObjectUtils.getBaseDataId(modifyDy, "atttag");
        String hasBusinessData = AttFileHelper.callIfHasBusinessData(modifyDy, baseDataId);
        if (WTCStringUtils.isNotEmpty(hasBusinessData)) {
            msgSet.add(hasBusinessData);
        }
    }

    /**
     * 判断档案的日期范围是否与【已冻结的日期范围】重叠
     *
     * @param frozenStartDate 冻结开始日期
     * @param frozenEndDate   冻结结束日期
     * @param dataEntity      当前保存/编辑的考勤档案
     */
    private boolean checkFrozenDate(Date frozenStartDate, Date frozenEndDate, DynamicObject dataEntity) {
        // Without both bounds the frozen range is undefined, so the dates count as not
        // overlapping.
        if (frozenStartDate == null || frozenEndDate == null) {
            return false;
        }

        Date modifyTime = dataEntity.getDate("bsed");
        Date endDate = dataEntity.getDate("bsled");
        // 情况1 档案的生效日期处于冻结范围内
        if (frozenStartDate.compareTo(modifyTime) <= 0
                && frozenEndDate.compareTo(modifyTime) >= 0) {
            return true;
        }

        // 情况2 档案变更时间包含了冻结时间范围，档案变更结束时间为null或者档案的结束时间>=冻结的结束时间，并且档案的开始时间小于等于冻结的开始时间
        boolean check =
                (endDate == null || endDate.compareTo(frozenEndDate) >= 0)
                        && modifyTime.compareTo(frozenStartDate) <= 0;
        if (check) {
            return true;
        }

        // 情况3 档案的失效日期处于冻结范围内
        return endDate != null
                && frozenStartDate.compareTo(endDate) <= 0
                && frozenEndDate.compareTo(endDate) >= 0;
    }

    /**
     * 停止考勤且有锁定日期的档案，查询对应的人员考勤期间
     */
    private Map<Long, List<PerAttPeriod>> getPerAttPeriodMapGroupByFileBoId(List<DynamicObject> checkDataList, List<AttStateInfoBO> attStateInfoBOS) {
        // Only stop-status files need periods, because perAttPeriodCheck ignores every other
        // status.
        Set<Long> stopAttFileBoIdSet = checkDataList.stream()
                .filter(dynamicObject -> AttStatusEnum.ATT_STOP.getCode().equals(dynamicObject.getString("atttag.attendstatus")))
                .map(d -> d.getLong("boid"))
                .collect(Collectors.toSet());
        // Keeps the state info of stop-status files that have a lock-to date; other files get no
        // entry and are skipped by perAttPeriodCheck.
        List<AttStateInfoBO> attStopAttStateInfoBOS = attStateInfoBOS.stream().filter(d -> stopAttFileBoIdSet.contains(d.getFileBoid()) && d.getLockTo() != null).collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(attStopAttStateInfoBOS)) {
            // 找到所有档案中，锁定至日期做大小区间。用于调用期间接口
            Date lockToMin = attStopAttStateInfoBOS.stream().min(Comparator.comparing(AttStateInfoBO::getLockTo)).orElseGet(AttStateInfoBO::new).getLockTo();
            Date lockToMax = attStopAttStateInfoBOS.stream().max(Comparator.comparing(AttStateInfoBO::getLockTo)).orElseGet(AttStateInfoBO::new).getLockTo();

            // 打包查询条件
            PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
            perAttPeriodQueryParam.setAttFileBoIdSet(stopAttFileBoIdSet);
            perAttPeriodQueryParam.setStartDate(lockToMin);
            perAttPeriodQueryParam.setEndDate(lockToMax);
            List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(perAttPeriodQueryParam);
            // Groups the periods by file boid so each record can look up its own periods.
            return perAttPeriodList.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));
        }
        return Collections.emptyMap();
    }


    /**
     * 校验考勤人员其他信息
     */
    public Map<Integer, String> checkAttPersonOtherInfo(List<DynamicObject> checkDataList) {

        // Looks only at the entity type of the first record to decide whether the batch has the
        // first-effective-date field.
        AtomicBoolean isExits = new AtomicBoolean(false);
        WTCCollectionIndexUtil.getEleFromList(checkDataList, 0)
                .map(DynamicObject::getDataEntityType)
                .map(IDataEntityType::getProperties)
                .ifPresent(properties -> {
                    isExits.set(properties.containsKey("qtfirsteffectdate"));
                });

        // A non-empty batch without the field returns no messages. An empty batch passes this test
        // but builds no entries, so it also returns an empty map.
        if (!CollectionUtils.isEmpty(checkDataList) && !isExits.get()) {
            return Maps.newHashMapWithExpectedSize(1);
        }
        Map<Integer, Map<String, String>> checkMap = Maps.newHashMapWithExpectedSize(checkDataList.size());
        for (int i = 0; i < checkDataList.size(); i++) {
            Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
            DynamicObject dy = checkDataList.get(i);
            // Values are JSON strings: the person's base-data id and the two dates, keyed by list
            // index.
            map.put("person", JSON.toJSONString(WTCDynamicObjectUtils.getBaseDataId(dy, "person")));
            map.put("startdate", JSON.toJSONString(dy.getDate("startdate")));
            map.put("qtfirsteffectdate", JSON.toJSONString(dy.getDate("qtfirsteffectdate")));
            checkMap.put(i, map);
        }
        if (checkMap.size() > 0) {
            // The returned map keeps the same index keys, which checkModifyFile merges back into
            // its result.
            return AttPersonCheckService.getInstance().checkQTFirstEffectDate(checkMap);
        }
        return Maps.newHashMapWithExpectedSize(1);
    }

}
