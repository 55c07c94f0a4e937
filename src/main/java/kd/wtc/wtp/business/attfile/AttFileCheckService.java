/*
 * Validates attendance files before they are created and before their attendance management
 * organization is adjusted, and builds query parameters for work-schedule junction checks and for
 * bill lookups. checkAddAttFile runs per-row checks on candidate files and returns messages keyed
 * by row index. checkAdjust and checkAdjustShow return messages keyed by file boid; their helper
 * checks all append into one map through fillErrMap, so a boid can collect messages from several
 * checks. getWsOverlapQueryParam compares each employee's existing files and schedules with the
 * file being checked and passes overlapping pairs to addParam, which emits date-window maps. The
 * only instance state is operateCheck, which gates the business-data check during creation.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.business.web.wtte.sysparam.AttRecordParamService;
import kd.wtc.wtbs.common.bill.BillPermQueryParam;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wtbs.common.bill.BusitripBillQueryParam;
import kd.wtc.wtbs.common.bill.OtBillQueryParam;
import kd.wtc.wtbs.common.bill.SupSignBillQueryParam;
import kd.wtc.wtbs.common.bill.VaBatchBillQueryParam;
import kd.wtc.wtbs.common.bill.VaBillQueryParam;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.constants.AttFileConstants;
import kd.wtc.wtp.common.enums.AttFileEntrySkipPageEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import kd.wtc.wtp.enums.attfile.AttFileStopAttBillQueryEnum;

/**
 * 档案新增弹窗提示
 */
public class AttFileCheckService implements AttFileConstants {

    /**
     * Used only by checkSettle, to log the files it inspects when info logging is on.
     */
    private static final Log LOG = LogFactory.getLog(AttFileCheckService.class);

    /**
     * Null means unset; getOperateCheck reads null as TRUE, so only an explicit FALSE disables the
     * business-data check in checkAddAttFile.
     */
    private Boolean operateCheck;

    /**
     * Returns the bean held by the application context instead of a new object, so a value set
     * through setOperateCheck is kept on that bean.
     */
    public static AttFileCheckService getInstance() {
        return WTCAppContextHelper.getBean(AttFileCheckService.class);
    }

    /**
     * Falls back to TRUE when no caller has set the flag.
     */
    public Boolean getOperateCheck() {
        if (operateCheck == null){
            return Boolean.TRUE;
        }
        return operateCheck;
    }

    public void setOperateCheck(Boolean operateCheck) {
        this.operateCheck = operateCheck;
    }

    /**
     * 1、已存在的档案不能再新增
     * 2、人员被停止考勤，不能新增考勤档案
     * 3、考勤组织必填逻辑
     * 4、已存在档案时，不允许再新增
     * 5、不允许新增已被冻结的档案
     *
     * @param depempToFileCoreDataMap 组织核心信息map
     * @param attFileList             考勤档案list
     * @return 校验结果
     */
    public Map<Integer, Set<String>> checkAddAttFile(Map<Long, FileSaveDto> depempToFileCoreDataMap, List<DynamicObject> attFileList, boolean alertAll) {
        // Passing a null cusMap keeps the "start date must be later than the current file's
        // effective date" check active whenever alertAll is true.
        return checkAddAttFile(depempToFileCoreDataMap, attFileList, alertAll, null);
    }

    /**
     * 1、已存在的档案不能再新增
     * 2、人员被停止考勤，不能新增考勤档案
     * 3、考勤组织必填逻辑
     * 4、已存在档案时，不允许再新增
     * 5、不允许新增已被冻结的档案
     *
     * @param depempToFileCoreDataMap 组织核心信息map
     * @param attFileList             考勤档案list
     * @return 校验结果
     */
    public Map<Integer, Set<String>> checkAddAttFile(Map<Long, FileSaveDto> depempToFileCoreDataMap, List<DynamicObject> attFileList, boolean alertAll, Map<String, Object> cusMap) {
        // Returns an immutable empty map, so callers must not add to the result of an empty call.
        if (CollectionUtils.isEmpty(attFileList)) {
            return Collections.emptyMap();
        }
        // 根据考勤状态设置了考勤标记在form中设置为空
        reSetAttTag(attFileList);

        // Keys are row positions in attFileList; each value is a set of localized messages and may
        // also hold the "showNewConfirm" marker.
        Map<Integer, Set<String>> resultMap = Maps.newHashMapWithExpectedSize(attFileList.size());

        // The attendance record parameter of the HR default root organization is read once and
        // passed to every checkAttStateInfo call in the loop.
        long hrDefaultRootOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        AttRecordParam attRecordParam = AttRecordParamService.getAttRecordParam(hrDefaultRootOrgId);

        // 批量查询组织是否存在
        List<Long> affiliateAdminOrgIdList = attFileList.stream().map(dy -> dy.getLong("affiliateadminorg.id")).collect(Collectors.toList());
        // For each affiliate admin org, the version maps over the whole history window from the
        // minimum to the maximum end date; checkOrgStartDate compares against the earliest of
        // them.
        Map<Long, List<Map<String, Object>>> orgMap = HAOSMServiceImpl.getInstance().batchGetOrgInfo(WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), affiliateAdminOrgIdList);
        // 用工判断 停止
        List<Long> employeeIdList = attFileList.stream().filter(dy -> dy.getLong("employee.id") != 0L).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        // Unlike employeeIdList, this set keeps 0 when some row has no employee, and duplicate
        // employees collapse.
        Set<Long> employeeIds = attFileList.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
        attFileQueryParam.setEmpPersonSetIds(employeeIds);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        // The loop reads org.id, bsed, boid, startdate and employee from these rows, so any
        // trimmed selection must keep those fields.
        attFileQueryParam.setProperties(AttFileQueryParam.baseProperties + ","
                + "org,org.id,org.name,org.number," +
                "affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name," +
                "empgroup,empgroup.id,empgroup.number,empgroup.name,dependency,dependency.id,dependency.number,dependency.name,dependencytype,dependencytype.id,dependencytype.number,dependencytype.name,workplace,workplace.id,workplace.number,workplace.name," +
                "atttag.id,atttag.number,atttag.name" + "," +
                "person.id,person.number,person.name" + "," +
                "employee,employee.id,employee.empnumber,employee.startdate,employee.enddate,employee.sysenddate");
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // 人员已存在的最新档案
        Map<Long, DynamicObject> attFileExistMap = attFileDys.stream().sorted(Comparator.comparing(file -> file.getDate("startdate"))).collect(Collectors.toMap(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee"), Function.identity(), (a, b) -> b));
        // 档案BoId-employeeID映射
        Map<Long, Long> attFileBoIdToEmployeeMap = attFileDys.stream().collect(Collectors.toMap((dy -> dy.getLong("boid")), (dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee")), (a, b) -> a));
        //页面唯一id提取
        List<Object> fileIdList = attFileList.stream().filter(file -> 0L != file.getLong("id")).map(file -> file.get("id")).collect(Collectors.toList());
        Set<Long> existFileSet = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id", fileIdList)
                .stream().map(file -> file.getLong("id")).collect(Collectors.toSet());
        // If any submitted row already exists in storage, the batch is not treated as a creation
        // and no messages are returned for any row.
        if (!CollectionUtils.isEmpty(existFileSet)) {
            return Collections.emptyMap();
        }
        //查询考勤档案最后一次变动
        List<Long> hasLastBoDataBoIdList = attFileExistMap.values().stream().map(d -> d.getLong("boid")).collect(Collectors.toList());
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(hasLastBoDataBoIdList);
        // Re-keys each state record from file boid to employee id; null records are dropped and
        // the first record per employee wins.
        Map<Long, AttStateInfoBO> attStateInfoBOMap = attStateInfoBOS.stream().filter(Objects::nonNull).collect(Collectors.toMap(
                attStateInfoBo -> attFileBoIdToEmployeeMap.get(attStateInfoBo.getFileBoid()), Function.identity(), (oldValue, newValue) -> oldValue));
        // key: EmployeeID  value: labrelstatusprd_stop 劳动关系状态是否为终止 enddate 劳动关系结束日期
        Map<Long, Map<String, Object>> empentrelMap = getCheckEmpenTrelData(employeeIdList);

        for (int i = 0; i < attFileList.size(); i++) {
            DynamicObject attFileDy = attFileList.get(i);
            Date startDate = attFileDy.getDate("startdate");
            long affiliateAdminOrgId = attFileDy.getLong("affiliateadminorg.id");
            long employeeId = attFileDy.getLong("employee.id");
            long orgId = attFileDy.getLong("org.id");
            // The employee's latest current file, or null when none exists; every "already has a
            // file" branch below depends on it.
            DynamicObject personExistFileDy = attFileExistMap.get(attFileDy.getLong("employee.id"));
            boolean ifPersonHaveFiles = !HRObjectUtils.isEmpty(personExistFileDy);
            // Rows without an employee get no message at all, not even the missing-data message.
            if (employeeId != 0) {
                // Both a start date and an attendance org are required; otherwise the row only
                // gets the data-error message at the end of this branch.
                if (startDate != null && orgId != 0L) {
                    //校验考勤组织
                    String checkOrgStartDateMsg = checkOrgStartDate(affiliateAdminOrgId, startDate, orgMap);
                    if (!"".equals(checkOrgStartDateMsg)) {
                        addResultMsg(resultMap, i, checkOrgStartDateMsg);
                    }
                    // 判断劳动关系状态
                    Map<String, Object> labrelStatusMap = empentrelMap.get(employeeId);
                    // Boolean.TRUE.equals handles a missing flag as false. When the relation is
                    // stopped, only checkLabRelStatusPrdStop runs, and the stop-tag, same-org,
                    // date, state and business-data checks in the else branch are skipped.
                    if (labrelStatusMap != null && Boolean.TRUE.equals(labrelStatusMap.get("labrelstatusprd_stop"))) {
                        // Returns null when no message applies, which HRStringUtils.isNotEmpty
                        // treats as nothing to add.
                        String checkLabRelStatusPrdStop = checkLabRelStatusPrdStop(ifPersonHaveFiles, labrelStatusMap, startDate, alertAll);
                        if (HRStringUtils.isNotEmpty(checkLabRelStatusPrdStop)) {
                            addResultMsg(resultMap, i, checkLabRelStatusPrdStop);
                        }
                    } else {
                        // The tag's attendstatus comes from the object reSetAttTag loaded; a tag
                        // whose status code equals ATT_STOP blocks creation.
                        if (AttStatusEnum.ATT_STOP.getCode().equals(attFileDy.get("atttag.attendstatus"))) {
                            addResultMsg(resultMap, i, ResManager.loadKDString("无法新增已停止考勤的档案。",  // 无法新增已停止考勤的档案。
                                    "AttFileCheckService_7", "wtc-wtp-business", new Object[0]));
                        }
                        if (ifPersonHaveFiles) {
                            // The existing file's effective date is used both for the comparison
                            // below and, formatted in the system time zone and user format, inside
                            // the message.
                            Date effectDate = personExistFileDy.getDate("bsed");
                            String effectDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(effectDate);
                            // Only the latest existing file is compared, so an older file in the
                            // same org does not trigger this message.
                            if (orgId == personExistFileDy.getLong("org.id")) {
                                String msg = ResManager.loadKDString("该考勤组织已存在此人员考勤档案。",  // 该考勤组织已存在此人员考勤档案。
                                        "AttFileCheckService_1", "wtc-wtp-business", new Object[0]);
                                addResultMsg(resultMap, i, msg);
                            }
                            // 校验档案开始日期必须晚于当前生效档案的开始日期（cusMap含sourcetype时不执行此校验）
                            if ((WTCCollections.isEmpty(cusMap) || cusMap.get("sourcetype") == null) && alertAll && !startDate.after(effectDate)) {
                                String msg = ResManager.loadKDString("档案开始日期只能晚于{0}。",  // 档案开始日期只能晚于{0}。
                                        "AttFileCheckService_2", "wtc-wtp-business", new Object[]{effectDateStr});
                                addResultMsg(resultMap, i, msg);
                            }
                            // 进行操作前校验档案状态
                            AttStateInfoBO attStateInfoBO = attStateInfoBOMap.get(WTCDynamicObjectUtils.getBaseDataId(attFileDy, "employee"));
                            Set<String> msgSet = Sets.newHashSetWithExpectedSize(16);
                            // checkAttStateInfo writes any messages into msgSet, which are then
                            // merged into this row's set as a whole.
                            AttFileModifyCheckService.getInstance().checkAttStateInfo(attRecordParam, msgSet, attFileDy, attStateInfoBO, true);
                            if (WTCCollections.isNotEmpty(msgSet)){
                                addResultMsg(resultMap, i, msgSet);
                            }

                            //存在生效档案时，以新档案的bsed校验已有档案的业务数据
                            personExistFileDy.set("bsed", attFileDy.getDate("bsed"));
                            if (Boolean.TRUE.equals(getOperateCheck())) {
                                // 编辑档案
                                String billCheckMsg = AttFileHelper.callIfHasBusinessData(personExistFileDy, PreDataAttend.PD_SHIFT);
                                if (WTCStringUtils.isNotEmpty(billCheckMsg)) {
                                    addResultMsg(resultMap, i, billCheckMsg);
                                }
                            }

                        }
                    }
                    // FileSaveDto entries are keyed by the row's depemp id; a missing entry means
                    // the person's organization data is incomplete.
                    FileSaveDto fileSaveDto = depempToFileCoreDataMap.get(attFileDy.getLong("depemp.id"));
                    if (fileSaveDto == null) {
                        String msg = ResManager.loadKDString("组织人信息不完整，请重新选择人员或岗位。",  // 组织人信息不完整，请重新选择人员或岗位。
                                "AttFileCheckService_3", "wtc-wtp-business", new Object[0]);
                        addResultMsg(resultMap, i, msg);
                    } else {
                        Date empStartDate = fileSaveDto.getEmpStartDate();
                        String empStartDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(empStartDate);
                        // Runs only when alertAll is true; a start date equal to the employment
                        // start date passes, because only compareTo < 0 is reported.
                        if (alertAll && startDate.compareTo(empStartDate) < 0) {
                            String msg = ResManager.loadKDString("档案开始日期不能早于所在行政组织的任职开始日期{0}。",  // 档案开始日期不能早于所在行政组织的任职开始日期{0}。
                                    "AttFileCheckService_4", "wtc-wtp-business", new Object[]{empStartDateStr});
                            addResultMsg(resultMap, i, msg);
                        }
                    }
                    if (ifPersonHaveFiles) {
                        // A fixed marker rather than a localized message, added to the same set
                        // whenever the employee already has a file, even if error messages were
                        // also added.
                        addResultMsg(resultMap, i, "showNewConfirm");
                    }
                } else {
                    // Reached when the row has an employee but lacks either a start date or a
                    // non-zero attendance org.
                    String msg = ResManager.loadKDString("档案数据有误，档案开始日期或者考勤组织为空。",  // 档案数据有误，档案开始日期或者考勤组织为空。
                            "AttFileCheckService_0", "wtc-wtp-business", new Object[0]);
                    addResultMsg(resultMap, i, msg);
                }
            }
        }
        return resultMap;
    }

    /**
     * Replaces, in place, each row's attendance tag reference with the fully loaded wtbd_attendtag
     * object when the row's tag lacks attendstatus, so that the status can be read later.
     */
    public void reSetAttTag(List<DynamicObject> attFileList) {
        // Only tags with a non-zero id and an empty attendstatus are loaded; rows whose tag id is
        // 0 keep their tag unchanged.
        Object[] attTagPkArr = attFileList.stream().filter(d -> WTCStringUtils.isEmpty(d.getString("atttag.attendstatus")) && d.getLong("atttag.id") != 0L).map(d -> d.get("atttag.id")).toArray();
        HRBaseServiceHelper attendTagBaseServiceHelper = new HRBaseServiceHelper("wtbd_attendtag");
        Map<Long, DynamicObject> attendTagDyMap = Arrays.stream(attendTagBaseServiceHelper.loadDynamicObjectArray(attTagPkArr)).
                collect(Collectors.toMap(d -> d.getLong("id"), Function.identity()));
        for (DynamicObject attFileSet : attFileList) {
            if (WTCStringUtils.isEmpty(attFileSet.getString("atttag.attendstatus"))) {
                DynamicObject attendTagDy = attendTagDyMap.get(attFileSet.getLong("atttag.id"));
                if (attendTagDy != null) {
                    // Sets the whole loaded tag on the row, so every tag field, not only
                    // attendstatus, now comes from storage.
                    attFileSet.set("atttag", attendTagDy);
                }
            }
        }

    }

    /**
     * Creates the row's set on first use; being a hash set, repeated messages collapse and their
     * order is not kept.
     */
    private void addResultMsg(Map<Integer, Set<String>> resultMap, int i, String msg) {
        Set<String> setErrMsg = resultMap.get(i);
        if (CollectionUtils.isEmpty(setErrMsg)) {
            setErrMsg = Sets.newHashSetWithExpectedSize(16);
            setErrMsg.add(msg);
            resultMap.put(i, setErrMsg);
        } else {
            setErrMsg.add(msg);
        }
    }

    /**
     * Same lazy creation as the single-message overload, but merges a whole set, such as the
     * state-check messages.
     */
    private void addResultMsg(Map<Integer, Set<String>> resultMap, int i, Set<String> msgSet) {
        Set<String> setErrMsg = resultMap.get(i);
        if (CollectionUtils.isEmpty(setErrMsg)) {
            setErrMsg = Sets.newHashSetWithExpectedSize(16);
            setErrMsg.addAll(msgSet);
            resultMap.put(i, setErrMsg);
        } else {
            setErrMsg.addAll(msgSet);
        }
    }

    /**
     * 判断人员劳动关系是否为终止
     *
     */
    private static String checkLabRelStatusPrdStop(boolean ifPersonHaveFiles, Map<String, Object> checkEmp, Date startDate, boolean alertAll) {
        if (ifPersonHaveFiles) {
            return ResManager.loadKDString("该人员已存在档案，用工已终止，无法新增。",  // 该人员已存在档案，用工已终止，无法新增。
                    "AttFileCheckService_5", "wtc-wtp-business", new Object[0]);
        }
        // The end date comes from the map built by getCheckEmpenTrelData, which stores it only for
        // stopped relations, the only case in which this method is called.
        if (alertAll && startDate.after((Date) checkEmp.get("enddate"))) {
            return ResManager.loadKDString("档案开始日期不允许晚于该人员的用工结束日期。",  // 档案开始日期不允许晚于该人员的用工结束日期。
                    "AttFileCheckService_6", "wtc-wtp-business", new Object[0]);
        }
        return null;
    }
    
    /**
     * 判断考勤组织开始时间和日期
     *
     */
    private static String checkOrgStartDate(Long affiliateAdminOrgId, Date bsedDate, Map<Long, List<Map<String, Object>>> orgMap) {
        if (affiliateAdminOrgId != null && bsedDate != null) {
            if (!HRMapUtils.isEmpty(orgMap)) {
                List<Map<String, Object>> orgVersionList = orgMap.get(affiliateAdminOrgId);
                if (HRCollUtil.isNotEmpty(orgVersionList)) {
                    // Sorts the shared list in orgMap in place, ascending by bsed, so index 0 is
                    // the org's earliest version; later rows with the same org simply sort it
                    // again.
                    orgVersionList.sort(Comparator.comparing(map -> ((Date) map.get("bsed"))));
                    Date orgDate = (Date) orgVersionList.get(0).get("bsed");
                    String bsedDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsedDate);
                    String orgDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(orgDate);
                    // Strictly before: with the earliest org version effective on day 5, a file
                    // starting on day 3 gets the tip and one starting on day 5 passes.
                    if (bsedDate.before(orgDate)) {
                        return AttFileKDString.getAttFileAndOrgBsedDateTips(new Object[]{bsedDateStr, orgDateStr});
                    } else {
                        return "";
                    }
                }
            }
            // Reached when orgMap is empty or holds no versions for this org.
            return AttFileKDString.getAttFileAndOrgBsedDateNotExistTips();
        } else {
            return "";
        }
    }

    /**
     * 返回人员考勤档案校验信息：人员ID：{劳动关系状态是否为终止,劳动关系结束日期}
     *
     */
    private Map<Long, Map<String, Object>> getCheckEmpenTrelData(List<Long> employeeIdList) {
        List<Map<String, Object>> empenTrelMapList = HRPIMServiceImpl.getInstance().listBatchEmployeeAttachs(employeeIdList, null, "hrpi_empentrel");
        Map<Long, Map<String, Object>> res = Maps.newHashMapWithExpectedSize(empenTrelMapList.size());
        for (Map<String, Object> empenTrelMap : empenTrelMapList) {
            long employeeId = (Long) empenTrelMap.get("employee");
            Map<String, Object> resMap = Maps.newHashMapWithExpectedSize(2);
            // Defaults to false, so employees whose record has another status still get an entry,
            // but without an enddate.
            resMap.put("labrelstatusprd_stop", Boolean.FALSE);
            // LABRELSTATUSPRD_STOP_ID comes from the implemented AttFileConstants interface;
            // equals compares it with the record's status id.
            if (LABRELSTATUSPRD_STOP_ID.equals(empenTrelMap.get("labrelstatusprd_id"))) {
                resMap.put("labrelstatusprd_stop", Boolean.TRUE);
                resMap.put("enddate", empenTrelMap.get("enddate"));
            }
            // If several records share an employee, the last one read replaces the earlier ones.
            res.put(employeeId, resMap);
        }
        return res;
    }

    /**
     * 获取各个档案项目 排班重叠检查的参数
     */
    public List<Map<String, Object>> getWsOverlapQueryParam(Set<Long> employeeIdSet, Map<Long, DynamicObject> checkWsMap, Map<Long, DynamicObject> checkFileMap) {
        List<Map<String, Object>> queryParam = Lists.newArrayListWithExpectedSize(16);
        AttFileQueryServiceImpl fileQueryInstance = AttFileQueryServiceImpl.getInstance();
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setEmpPersonSetIds(employeeIdSet);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        // 为档案项目排班重叠时候查询排班做准备
        attFileQueryParam.setProperties(WTCStringUtils.joinStr(AttFileQueryParam.baseProperties, ",", "person.id,person.number,person.name" , "," , "employee.id"));
        List<DynamicObject> fileQueryDys = fileQueryInstance.queryAttFiles(attFileQueryParam);
        // Groups the current existing files by employee so each employee's files can be compared
        // with that employee's check file.
        Map<Long, List<DynamicObject>> fileMapByEmployeeId = fileQueryDys.stream().collect(Collectors.groupingBy(fileDy -> fileDy.getLong("employee.id")));
        Set<Long> fileBoIds = fileQueryDys.stream().map(dynamicObject -> dynamicObject.getLong("boid")).collect(Collectors.toSet());
        // Work schedules (WS) of all found files, keyed by file boid, as addParam reads them.
        Map<Long, List<DynamicObject>> wsMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(fileBoIds, AttFileScheduleEnum.WS, false);
        // The maximum end date marks an open-ended schedule; addParam skips end-side junctions for
        // schedules ending there.
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        for (Map.Entry<Long, List<DynamicObject>> entryFile : fileMapByEmployeeId.entrySet()) {
            Long employeeId = entryFile.getKey();
            // Files without an employee are never compared.
            if (employeeId == null || employeeId == 0) {
                continue;
            }
            //对当前人员待校验的档案
            DynamicObject checkAttFile = checkFileMap.get(employeeId);
            if (checkAttFile == null) {
                continue;
            }
            Date checkFileStartDate = checkAttFile.getDate("startdate");
            Date checkFileEndDate = checkAttFile.getDate("enddate");
            //查询已创建的档案
            List<DynamicObject> fileBoDys = entryFile.getValue();
            // Sorting by startdate makes the files of one employee be visited in time order.
            fileBoDys.sort(Comparator.comparing(d -> d.getDate("startdate")));
            for (DynamicObject fileDy : fileBoDys) {
                //（已创建档案开始日期-1天,已创建档案结束日期+1天），延长1天是为了避免首尾日期一致的场景
                Date fileStartDate = WTCDateUtils.addDays(fileDy.getDate("startdate"), -1);
                Date fileEndDate = WTCDateUtils.addDays(fileDy.getDate("enddate"), +1);
                //档案不重叠的时候跳过
                if (fileStartDate.after(checkFileEndDate) || fileEndDate.before(checkFileStartDate)) {
                    continue;
                }
                long checkFileBoId = checkAttFile.getLong("boid");
                DynamicObject checkWsSch = checkWsMap.get(checkFileBoId);
                // A check file without a schedule in checkWsMap produces no parameters.
                if (checkWsSch == null) {
                    continue;
                }
                //档案重叠,此时档案待校验的排班
                Date checkWsStartDate = checkWsSch.getDate("bsed");
                Date checkWsEndDate = checkWsSch.getDate("bsled");
                //跳过不重叠的情况 已创建档案以外组装参数
                if (fileStartDate.after(checkWsEndDate) || fileEndDate.before(checkWsStartDate)) {
                    continue;
                }

                addParam(queryParam, wsMap, maxEndDate, fileDy, checkAttFile, checkWsSch);
            }
        }
        return queryParam;
    }

    /**
     * Walks the existing file's schedule segments in bsed order and emits junction parameters
     * where the check schedule starts or ends inside a segment, or starts or ends together with
     * one that uses a different schedule.
     */
    private void addParam(List<Map<String, Object>> queryParam, Map<Long, List<DynamicObject>> wsMap, Date maxEndDate, DynamicObject fileDy, DynamicObject checkAttFile, DynamicObject checkWsSch) {
        long checkFileBoId = checkAttFile.getLong("boid");
        long checkWsId = checkWsSch.getLong("ws.id");
        Date checkWsStartDate = checkWsSch.getDate("bsed");
        Date checkWsEndDate = checkWsSch.getDate("bsled");
        Date checkFileDyStartDate = checkAttFile.getDate("startdate");
        Date checkFileDyEndDate = checkAttFile.getDate("enddate");
        long fileBoId = fileDy.getLong("boid");
        List<DynamicObject> wsSchDyList = wsMap.get(fileBoId);
        // An existing file without schedules yields nothing.
        if (CollectionUtils.isEmpty(wsSchDyList)) {
            return;
        }
        wsSchDyList.sort(Comparator.comparing(d -> d.getDate("bsed")));
        for (int i=0;i<wsSchDyList.size();i++) {
            DynamicObject wsSchDy = wsSchDyList.get(i);
            Date wsStartDate = wsSchDy.getDate("bsed");
            Date wsEndDate = wsSchDy.getDate("bsled");
            long wsId = wsSchDy.getLong("ws.id");
            // 场景一：待校验的档案排班生效日期处于已创建的某段排班中，且待校验档案的排班不能跨已创建档案重叠
            if (checkWsStartDate.compareTo(wsStartDate) > 0 && checkWsStartDate.compareTo(wsEndDate) <= 0) {
                //待校验档案生效之前不处理排班
                if (checkWsStartDate.before(checkFileDyStartDate)) {
                    checkWsStartDate = checkFileDyStartDate;
                }
                addQueryParam(queryParam, checkFileBoId, checkWsId, checkWsStartDate, wsId, true);
            }

            // 场景一：待校验的档案排班失效日期处于已创建的某段排班中，且待校验档案的排班不能跨已创建档案重叠
            if (checkWsEndDate.compareTo(maxEndDate) < 0 && checkWsEndDate.compareTo(wsStartDate) >= 0 && checkWsEndDate.compareTo(wsEndDate) < 0) {
                //待校验档案失效后不处理排班
                if (checkWsEndDate.after(checkFileDyEndDate)) {
                    checkWsEndDate = checkFileDyEndDate;
                }
                addQueryParam(queryParam, checkFileBoId, checkWsId, checkWsEndDate, wsId, false);
            }

            // 场景二：待校验的档案排班生效日期  等于 已创建的档案排班生效日期 ，需要衔接
            if (wsId != checkWsId) {
                if (checkWsStartDate.compareTo(wsStartDate) == 0) {
                    // The first segment has no predecessor, so an equal start on it produces no
                    // parameter.
                    if (i != 0) {
                        DynamicObject lastWsSchDy = wsSchDyList.get(i - 1);
                        long lastWsId = lastWsSchDy.getLong("ws.id");
                        // Links the previous segment's schedule to the checked schedule on the
                        // shared start date.
                        addQueryParam(queryParam, checkFileBoId, checkWsId, checkWsStartDate, lastWsId, true);
                    }
                }

                // 场景三：待校验的档案排班失效日期  等于 已创建的档案排班失效日期 ，需要衔接
                if (checkWsEndDate.compareTo(maxEndDate) < 0 && checkWsEndDate.compareTo(wsEndDate) == 0 && i != wsSchDyList.size() - 1) {
                    DynamicObject nextWsSchDy = wsSchDyList.get(i + 1);
                    long nextWsId = nextWsSchDy.getLong("ws.id");
                    addQueryParam(queryParam, checkFileBoId, checkWsId, checkWsEndDate, nextWsId, false);
                }
            }
        }

    }

    /**
     * Builds one two-day window. A start check covers the day before and the checked day, going
     * from the existing schedule to the checked one. An end check covers the checked day and the
     * day after, going from the checked schedule to the existing one.
     */
    private void addQueryParam(List<Map<String, Object>> queryParam, long checkFileBoId, long checkWsId, Date wsCheckDate, long wsId, boolean checkStartData) {
        Map<String, Object> queryMap = Maps.newHashMapWithExpectedSize(5);
        if (checkStartData) {
            // Start and end entries get different bizKey formats, so both can exist for the same
            // file boid and schedule id.
            queryMap.put("bizKey", getStartWsOverlapKey(checkFileBoId, checkWsId));
            queryMap.put("startDate", WTCDateUtils.addDays(wsCheckDate, -1));
            queryMap.put("endDate", wsCheckDate );
            queryMap.put("startDateWorkScheduleId", wsId);
            queryMap.put("endDateWorkScheduleId", checkWsId);
        } else {
            queryMap.put("bizKey", getEndWsOverlapKey(checkFileBoId, checkWsId));
            queryMap.put("startDate", wsCheckDate);
            queryMap.put("endDate", WTCDateUtils.addDays(wsCheckDate, 1));
            queryMap.put("startDateWorkScheduleId", checkWsId );
            queryMap.put("endDateWorkScheduleId", wsId);
        }
        queryParam.add(queryMap);
    }

    /**
     * Joins the file boid and schedule id with "_", for example 100 and 7 giving "100_7".
     */
    public String getStartWsOverlapKey(long checkFileBoId, long checkWsId) {
        return WTCStringUtils.joinStr(String.valueOf(checkFileBoId), "_", String.valueOf(checkWsId));
    }

    /**
     * Same parts as the start key plus a trailing "_", for example "100_7_", which keeps end
     * entries apart from start entries.
     */
    public String getEndWsOverlapKey(long checkFileBoId, long checkWsId) {
        return WTCStringUtils.joinStr(String.valueOf(checkFileBoId), "_", String.valueOf(checkWsId), "_");
    }

    /**
     * 调整
     * 1.所属考勤组织与人员的相邻档案相同，不允许修改。
     * 2.排程方案与所选考勤组织存在管控冲突，不允许修改。
     *
     * @param orgId 组织id
     * @param boIds boid
     * @return 错误信息 long:boid, String 错误信息
     */
    public Map<Long, List<String>> checkAdjust(Long orgId, List<Long> boIds) {
        if (CollectionUtils.isEmpty(boIds)) {
            return null;
        }

        final Map<Long, List<String>> allErrMsgMap = new HashMap<>(16);
        if (null == orgId) {
            final String orgNull = ResManager.loadKDString("请选择新的考勤管理组织。",  // 请选择新的考勤管理组织。
                    "AttFileCheckService_8", "wtc-wtp-business", new Object[0]);
            // The singleton list is immutable, but nothing else is appended to it because the
            // method returns at once.
            allErrMsgMap.put(0L, Collections.singletonList(orgNull));
            return allErrMsgMap;
        }

        // Current versions only, with the restricted property list, since isLoad is FALSE.
        List<DynamicObject> needCheckBos = getNeedCheckBos(boIds, Boolean.TRUE, Boolean.FALSE);

        // 1.所属考勤组织与人员的相邻档案相同，不允许修改。
        checkTouchBo(orgId, needCheckBos, allErrMsgMap);

        // 2.是否有排程受控时不允许操作
        checkPlan(orgId, boIds, allErrMsgMap);

        return allErrMsgMap;
    }

    /**
     * 调整
     * 1.关联的业务数据是否存在结算信息（冻结日期非空、下月锁定至非空、存档至  非空），存在则不允许调整；
     * 2.是否关联出勤相关单据（原始卡、加班单、休假单、出差单、补签单、调班单），存在则不允许调整。
     *
     * @param boIds boid
     * @return 错误信息 long:boid, String 错误信息
     */
    public Map<Long, List<String>> checkAdjustShow(List<Long> boIds) {
        if (CollectionUtils.isEmpty(boIds)) {
            return null;
        }


        final Map<Long, List<String>> allErrMsgMap = new HashMap<>(16);
        // Passes FALSE to the current-version setting of the query, unlike checkAdjust, which
        // passes TRUE.
        List<DynamicObject> needCheckBos = getNeedCheckBos(boIds, Boolean.FALSE, Boolean.FALSE);
        // 1
        checkSettle(needCheckBos, allErrMsgMap);
        // 2
        checkBill(boIds, allErrMsgMap);

        return allErrMsgMap;
    }

    /**
     * Groups each bill type's rows by file boid and records the bill's display name per requested
     * boid, then turns each boid's set of names into a single message.
     */
    private void checkBill(List<Long> boIds, Map<Long, List<String>> allErrMsgMap) {
        Map<String, List<DynamicObject>> billDataMap = getCheckDataMap(boIds);
        Map<Long, Set<String>> errMap = new HashMap<>(16);

        for (Map.Entry<String, List<DynamicObject>> entry : billDataMap.entrySet()) {
            String billType = entry.getKey();
            List<DynamicObject> result = entry.getValue();
            if (CollectionUtils.isEmpty(result)) {
                continue;
            }

            Map<Long, List<DynamicObject>> boIdBillDataMap = new HashMap<>(16);
            if ("signCardData".equalsIgnoreCase(billType)) {
                // Sign card rows link to the file through attfilebo.id rather than attfile.
                Map<Long, List<DynamicObject>> collect = result.stream().collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfilebo.id")));
                boIdBillDataMap.putAll(collect);
            } else if ("batchVaBillData".equals(billType)) {
                // Batch leave bills are grouped by the attfile of each row in entryentity, so one
                // batch bill can count for several files.
                boIdBillDataMap.putAll(result.stream()
                        .flatMap(dys -> dys.getDynamicObjectCollection("entryentity").stream())
                        .collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfile"))));
                // Renaming to vaBillData makes batch leave report as a leave bill; since the names
                // per boid form a set, it appears only once when single leave bills also exist.
                billType = "vaBillData";
            }else {
                boIdBillDataMap.putAll(result.stream().collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfile"))));
            }

            // Passes the full set of requested boids, so only bills of those files are recorded.
            collectErrMap(billType, new HashSet<>(boIds), boIdBillDataMap, errMap);
        }

        for (Map.Entry<Long, Set<String>> entry : errMap.entrySet()) {
            List<String> errByBoIdLists = new ArrayList<>(10);
            Long boId = entry.getKey();
            Set<String> errLists = entry.getValue();

            // Names are joined with the ideographic comma in hash-set order, which is not fixed; a
            // file with leave and overtime bills gets both names in either order.
            String fillMsg = String.join("、", errLists);
            String err = ResManager.loadKDString("当前档案下已存在%s，不允许调整。建议废弃档案后重新创建。",
                    "AttFileCheckService_10", "wtc-wtp-business", new Object[]{fillMsg});
            errByBoIdLists.add(err);
            fillErrMap(allErrMsgMap, errByBoIdLists, boId);
        }
    }

    /**
     * Queries every bill source for the given file boids and stores only non-empty results, so a
     * missing key means no bills of that type. Apart from batchVaBillData, which checkBill
     * renames, the keys must match the cases of getBillNameByBIllTye, or the bill type is dropped.
     */
    public Map<String, List<DynamicObject>> getCheckDataMap(List<Long> boIds) {
        Map<String, List<DynamicObject>> billDataMap = new HashMap<>(10);
        if (WTCCollections.isEmpty(boIds)) {
            return billDataMap;
        }

        Set<Long> attFileBoIdSet = new HashSet<>(boIds);
        String selectProperties = "id,attfilebo.id,status,source,remark,modifytype";
        List<DynamicObject> scBillData = AttFileServiceImpl.getInstance().querySignCardsData(attFileBoIdSet, selectProperties);
        if (WTCCollections.isNotEmpty(scBillData)) {
            billDataMap.put("signCardData", scBillData);
        }

        String properties = "id,attfile";
        BusitripBillQueryParam tpQueryParam = new BusitripBillQueryParam();
        tpQueryParam.setProperties("id,attfile");
        tpQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        List<DynamicObject> tpBillData = AttFileServiceImpl.getInstance().queryTpBillData(tpQueryParam);
        if (WTCCollections.isNotEmpty(tpBillData)) {
            billDataMap.put("tpBillData", tpBillData);
        }

        VaBillQueryParam vaBillQueryParam = new VaBillQueryParam();
        vaBillQueryParam.setProperties("id,attfile");
        vaBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        // Only leave bills of the SELF and OTHER apply types are counted.
        vaBillQueryParam.setApplyTypeVal(Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
        List<DynamicObject> vaBillData = AttFileServiceImpl.getInstance().queryVaBillData(vaBillQueryParam);
        if (WTCCollections.isNotEmpty(vaBillData)) {
            billDataMap.put("vaBillData", vaBillData);
        }

        OtBillQueryParam otBillQueryParam = new OtBillQueryParam();
        otBillQueryParam.setProperties("id,attfile");
        otBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        List<DynamicObject> otBillData = AttFileServiceImpl.getInstance().queryOtBillData(otBillQueryParam);
        if (WTCCollections.isNotEmpty(otBillData)) {
            billDataMap.put("otBillData", otBillData);
        }

        SupSignBillQueryParam signBillQueryParam = new SupSignBillQueryParam();
        signBillQueryParam.setProperties("id,attfile");
        signBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        List<DynamicObject> signCardData = AttFileServiceImpl.getInstance().querySignCardData(signBillQueryParam);
        if (WTCCollections.isNotEmpty(signCardData)) {
            billDataMap.put("supBillData", signCardData);
        }

        BusitripBillQueryParam busitripBillQueryParam = new BusitripBillQueryParam();
        busitripBillQueryParam.setProperties("id,attfile");
        busitripBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        List<DynamicObject> swsBillData = AttFileServiceImpl.getInstance().querySwsBillData(busitripBillQueryParam);
        if (WTCCollections.isNotEmpty(swsBillData)) {
            billDataMap.put("swsBillData", swsBillData);
        }

        // The batch leave query sets no property list, unlike the other queries here.
        VaBatchBillQueryParam vaBatchBillQueryParam = new VaBatchBillQueryParam();
        VaBillQueryParam batchVaBillQueryParam = new VaBillQueryParam();
        batchVaBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        vaBatchBillQueryParam.setSingleQueryParam(batchVaBillQueryParam);
        List<DynamicObject> batchVaBillData = AttFileServiceImpl.getInstance().queryBatchVaBillData(vaBatchBillQueryParam);
        if (WTCCollections.isNotEmpty(batchVaBillData)) {
            billDataMap.put("batchVaBillData", batchVaBillData);
        }
        return billDataMap;
    }

    /**
     * Adds the display name of billType to the name set of each requested boid that has at least
     * one bill of that type.
     */
    private void collectErrMap(String billType, Set<Long> attFileBoIdSet,
                               Map<Long, List<DynamicObject>> boIdBillDataMap, Map<Long, Set<String>> errMap) {
        String billName = getBillNameByBIllTye(billType);
        // Unknown bill types map to "" and are skipped entirely.
        if (HRStringUtils.isEmpty(billName)) {
            return;
        }

        // Iterates the requested boids, so rows grouped under any other boid are ignored.
        for (Long boId : attFileBoIdSet) {
            List<DynamicObject> list = boIdBillDataMap.get(boId);
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            Set<String> strings = errMap.get(boId);
            if (strings != null) {
                strings.add(billName);
            } else {
                Set<String> errList = Sets.newHashSetWithExpectedSize(10);
                errList.add(billName);
                errMap.put(boId, errList);
            }
        }
    }

    /**
     * Marks a file as settled when any of its attendance state records has a frozen start, frozen
     * end, lock-to or storage-to date, and adds one settlement message per marked file.
     */
    private void checkSettle(List<DynamicObject> needCheckBos, Map<Long, List<String>> allErrMsgMap) {
        if (LOG.isInfoEnabled()) {
            LOG.info("AttFileCheckService#checkSettle#needCheckBos:{}", needCheckBos);
        }

        Set<Long> boIds = needCheckBos.stream().map(needCheckBo -> WTCDynamicObjectUtils.getBaseDataId(needCheckBo, "boid")).collect(Collectors.toSet());
        Map<Long, String> attStateInfoCheckMap = new HashMap<>(16);

        List<DynamicObject> attStateInfoList = AttStateInfoService.getInstance().queryAttStateInfo(boIds);
        for (DynamicObject attStateInfo : attStateInfoList) {
            Long fileBoID = WTCDynamicObjectUtils.getBaseDataId(attStateInfo, "fileboid");
            Date frozenstartdate = attStateInfo.getDate("frozenstartdate");
            Date frozenenddate = attStateInfo.getDate("frozenenddate");
            Date lockTo = attStateInfo.getDate("lockto");
            Date storageto = attStateInfo.getDate("storageto");
            // A record with all four dates empty does not mark the file; other records of the same
            // file can still mark it.
            if (null == frozenstartdate && null == frozenenddate && null == lockTo && null == storageto) {
                continue;
            }
            String checkCount = attStateInfoCheckMap.get(fileBoID);
            // Several matching records for one file mark it only once, so the file gets a single
            // message.
            if (WTCStringUtils.isEmpty(checkCount)) {
                attStateInfoCheckMap.put(fileBoID, "1");
            }
        }

        for (Map.Entry<Long, String> entry : attStateInfoCheckMap.entrySet()) {
            Long boId = entry.getKey();
            if ("1".equals(attStateInfoCheckMap.get(boId))) {
                String settleInfoErrMsg = ResManager.loadKDString("当前档案已进行了结算操作，不允许调整。建议废弃档案后重新创建。",
                        "AttFileCheckService_9", "wtc-wtp-business", new Object[0]);
                List<String> errList = new ArrayList<>();
                errList.add(settleInfoErrMsg);
                fillErrMap(allErrMsgMap, errList, boId);
            }
        }
    }

    /**
     * 获取待校验的考勤档案
     *
     * @param boIds 考勤档案boid
     * @return 考勤档案
     */
    public List<DynamicObject> getNeedCheckBos(List<Long> boIds, Boolean isCurrentVersion, Boolean isLoad) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setSetBoIds(new HashSet<>(boIds));
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setBeCurrent(isCurrentVersion);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        Set<String> set = Sets.newHashSet("-3", "-2", "-1", "0", "1", "2");
        attFileQueryParam.setHisStatus(set);
        if (! isLoad){
            attFileQueryParam.setProperties("id,boid,sourcevid,attperson.id,bsed,bsled,number,startdate,enddate,dependency.name," +
                    "dependency.id,org.id," +
                    "empposorgrel.id,cmpemp.id,empposorgrel.adminorg.id,cmpemp.company.id,empposorgrel.job.id,empposorgrel.position.id," +
                    "affiliateadminorg.id,empgroup.id,dependencytype.id,workplace.id,ismanaged,atttag.id,employee");
        }
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 与人员相邻档案的考勤管理组织相同时，给出错误信息
     */
    private void checkTouchBo(Long orgId, List<DynamicObject> attFileObjects,
                              Map<Long, List<String>> allErrMsgMap) {

        // 1、人员对应當前档案boId
        Map<Long, Long> employeeIdBoIdMap = attFileObjects.stream().collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "employee"),
                dy -> dy.getLong("boid"), (a, b) -> b));
        // 2、所有人员的id
        List<Long> employeeIds = attFileObjects.stream().map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")).collect(Collectors.toList());
        AttFileQueryParam attFileQueryPamTwo = new AttFileQueryParam();
        attFileQueryPamTwo.setEmpPersonSetIds(new HashSet<>(employeeIds));
        attFileQueryPamTwo.setAttStatus(null);
        attFileQueryPamTwo.setBeCurrent(Boolean.TRUE);
        attFileQueryPamTwo.setAuthCheck(Boolean.FALSE);
        attFileQueryPamTwo.setProperties("id,boid,attperson.id,bsed,bsled,number,startdate,enddate,dependency.name," +
                "dependency.id,org.id," +
                "empposorgrel.id,cmpemp.id,empposorgrel.adminorg.id,cmpemp.company.id,empposorgrel.job.id,empposorgrel.position.id," +
                "affiliateadminorg.id,empgroup.id,dependencytype.id,workplace.id,ismanaged,atttag.id,employee");
        List<DynamicObject> allAttFileObjects = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryPamTwo);
        // All current files of those employees, including the one being adjusted, grouped per
        // employee.
        Map<Long, List<DynamicObject>> employeeIdAttFileMap = allAttFileObjects.stream().collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")));
        for (Map.Entry<Long, List<DynamicObject>> entry : employeeIdAttFileMap.entrySet()) {
            Long employeeId = entry.getKey();
            List<DynamicObject> attFileByPersonIdList = entry.getValue();
            // After sorting, for example A, B and C with B being adjusted, A and C are its
            // neighbours.
            attFileByPersonIdList.sort(Comparator.comparing(d -> d.getDate("startdate")));
            Long boId = employeeIdBoIdMap.get(employeeId);

            int h = attFileByPersonIdList.size();

            List<String> preNextBoErrMsgList = new ArrayList<>();
            for (int i = 0; i < h; i++) {
                DynamicObject dynamicObject = attFileByPersonIdList.get(i);
                Long boIdFromDB = dynamicObject.getLong("boid");
                // Matches the adjusted file's position; the files before and after it, if any, are
                // compared with the new org.
                if (boIdFromDB.equals(boId)) {
                    if (i - 1 >= 0) {
                        DynamicObject dy = attFileByPersonIdList.get(i - 1);
                        fillAttFileErrMsg(orgId, preNextBoErrMsgList, dy);
                    }
                    if (i + 1 <= h - 1) {
                        DynamicObject dy = attFileByPersonIdList.get(i + 1);
                        fillAttFileErrMsg(orgId, preNextBoErrMsgList, dy);
                    }
                }
            }
            // Messages for the neighbours are stored under the adjusted file's boid.
            if (!CollectionUtils.isEmpty(preNextBoErrMsgList)) {
                fillErrMap(allErrMsgMap, preNextBoErrMsgList, boId);
            }
        }
    }

    /**
     * 检查排程设置:考勤档案下周方案、考勤方案、轮班方案适用组织和选择的适用组织不能重叠
     */
    private void checkPlan(Long orgId, List<Long> boIds, Map<Long, List<String>> allErrMsgMap) {
        // 排班受控：排班标志位为true时，不允许操作
        List<AttFileEntrySkipPageEnum> needCheckAtt = AttFileEntrySkipPageEnum.getNeedCheckSkipPageEnum();
        if (CollectionUtils.isEmpty(needCheckAtt)) {
            return;
        }

        Map<String, Map<List<DynamicObject>, List<DynamicObject>>> attFileEntrySkipPairMap = new HashMap<>();
        Map<Long, List<String>> tempErrMsgMap = new HashMap<>();

        for (AttFileEntrySkipPageEnum attFileEntrySkipPage : needCheckAtt) {
            List<DynamicObject> planDys = getPlanDys(orgId, attFileEntrySkipPage);
            // If a plan type has no matching schedule type, the method returns at once, before
            // collectCheckPlanMap, so nothing is reported for any type.
            AttFileScheduleEnum attFileSchedule = AttFileScheduleEnum.getAttFileScheduleEnumByKey(attFileEntrySkipPage.getKey());
            if (null == attFileSchedule) {
                return;
            }

            AttFileScheduleQueryParam scheduleQueryParam = new AttFileScheduleQueryParam();
            scheduleQueryParam.setFileBoIdSet(new HashSet<>(boIds));
            scheduleQueryParam.setLoad(Boolean.FALSE);
            // The schedule key is used as a field name as well; collectCheckPlanMap reads the plan
            // id from that field.
            String selects = "id,attfileid ," + attFileSchedule.getKey() + "";
            scheduleQueryParam.setProperties(selects);

            List<DynamicObject> attFileScheduleDys = AttFileScheduleServiceImpl.getInstance().queryAttFileScheduleByList(attFileSchedule, scheduleQueryParam);

            // A type is skipped when the org has no plans of it or the files have no schedule rows
            // of it, so no conflict is reported in either case.
            if (CollectionUtils.isEmpty(planDys) || CollectionUtils.isEmpty(attFileScheduleDys)) {
                continue;
            }
            // Each type holds exactly one pair: the org's plans as the key and the files' schedule
            // rows as the value.
            Map<List<DynamicObject>, List<DynamicObject>> pair = new HashMap<>();
            pair.put(planDys, attFileScheduleDys);
            attFileEntrySkipPairMap.put(attFileEntrySkipPage.getKey(), pair);
        }
        collectCheckPlanMap(attFileEntrySkipPairMap, tempErrMsgMap);
        comBoxErrMsg(tempErrMsgMap, allErrMsgMap);
    }

    /**
     * Turns each plan type's pair into per-file lists of schedule type names for files that use a
     * plan outside the org's available set.
     */
    private void collectCheckPlanMap(Map<String, Map<List<DynamicObject>, List<DynamicObject>>> attFileEntrySkipPairMap,
                                     Map<Long, List<String>> tempErrMsgMap) {
        for (Map.Entry<String, Map<List<DynamicObject>, List<DynamicObject>>> skip : attFileEntrySkipPairMap.entrySet()) {
            String attFileEntrySkipPageKey = skip.getKey();
            Map<List<DynamicObject>, List<DynamicObject>> skipValue = skip.getValue();
            if (skipValue == null) {
                continue;
            }
            for (Map.Entry<List<DynamicObject>, List<DynamicObject>> skipEntry : skipValue.entrySet()) {
                List<DynamicObject> planDys = skipEntry.getKey();
                List<DynamicObject> attFileScheduleDys = skipEntry.getValue();

                // 1、按档案分组的排程数据
                Map<Long, List<DynamicObject>> personIdAttFileMap = attFileScheduleDys.stream()
                        .collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfileid")));
                // Ids of the plans available to the new org for this type.
                Set<Long> planIdSets = planDys.stream().map(d -> d.getLong("id")).collect(Collectors.toSet());
                // 2、遍历档案
                for (Map.Entry<Long, List<DynamicObject>> entry : personIdAttFileMap.entrySet()) {
                    Long boId = entry.getKey();
                    List<String> errMsgList = new ArrayList<>();
                    // 2.1、档案下，有多条计划
                    List<DynamicObject> dyDataList = entry.getValue();
                    // Plan ids the file uses, read from the field named by the type key.
                    Set<Long> attFileScheduleIdSets = dyDataList.stream().map(d -> d.getLong(attFileEntrySkipPageKey))
                            .collect(Collectors.toSet());
                    // Any used plan outside the org's set is a conflict; for example, available
                    // {1, 2} and used {2, 3} reports the type because of plan 3.
                    if (!planIdSets.containsAll(attFileScheduleIdSets)) {
                        // 取排班的名字放到错误列表里面
                        AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByKey(attFileEntrySkipPageKey);
                        if (null != attFileScheduleEnum) {
                            String pageId = attFileScheduleEnum.getPageId();
                            // The schedule's display name is taken through its page id.
                            String scheduleName = AttFileScheduleEnum.getScheduleNameByPageId(pageId);
                            errMsgList.add(scheduleName);
                            fillErrMap(tempErrMsgMap, errMsgList, boId);
                        }

                    }
                }
            }
        }
    }

    /**
     * 对同一个档案的错误信息进行合并
     */
    private void comBoxErrMsg(Map<Long, List<String>> tempErrMsgMap, Map<Long, List<String>> allErrMsgMap) {
        for (Map.Entry<Long, List<String>> entry : tempErrMsgMap.entrySet()) {
            List<String> errByBoIdLists = new ArrayList<>(10);
            Long boId = entry.getKey();
            List<String> errLists = entry.getValue();
            if (CollectionUtils.isEmpty(errLists)) {
                continue;
            }
            String fillMsg = String.join("、", errLists);
            String err = ResManager.loadKDString("选择的考勤管理组织与当前档案下的%s存在管控冲突，无法调整。请选择可同时适用于两个考勤组织的方案，然后重试。",
                    "AttFileCheckService_12", "wtc-wtp-business", new Object[]{fillMsg});
            errByBoIdLists.add(err);
            fillErrMap(allErrMsgMap, errByBoIdLists, boId);
        }
    }

    /**
     * Adds a message naming the neighbour file's number when that file's org id equals the chosen
     * org; a null neighbour adds nothing.
     */
    private void fillAttFileErrMsg(Long orgId, List<String> preNextBoErrMsgList, DynamicObject dy) {
        if (dy != null) {
            Long preBoOrgId = dy.getLong("org.id");
            if (orgId.equals(preBoOrgId)) {
                String affFileNumber = dy.getString("number");
                String affFileNumberMsg = ResManager.loadKDString("所选考勤管理组织与人员的另一份考勤档案%s相同，请修改。",
                        "AttFileCheckService_11", "wtc-wtp-business", new Object[]{affFileNumber});
                preNextBoErrMsgList.add(affFileNumberMsg);
            }
        }
    }

    /**
     * Empty lists are ignored. For a boid not yet present, the given list object itself becomes
     * the map value, so later additions for that boid go into that list.
     */
    private void fillErrMap(Map<Long, List<String>> allErrMsgMap, List<String> errMsgList, Long boId) {
        if (!CollectionUtils.isEmpty(errMsgList)) {
            List<String> strings = allErrMsgMap.get(boId);
            if (null != strings) {
                strings.addAll(errMsgList);
            } else {
                allErrMsgMap.put(boId, errMsgList);
            }
        }
    }

    /**
     * @param orgId                管理组织id；
     * @param attFileEntrySkipPage 表单entry name；
     * @return 得到所有 管理组织考勤方案
     */
    private List<DynamicObject> getPlanDys(Long orgId, AttFileEntrySkipPageEnum attFileEntrySkipPage) {
        String selects = "name,id ";
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(attFileEntrySkipPage.getValue(), orgId);
        if (baseDataFilter == null) {
            return new ArrayList<>();
        }
        QFilter[] checkQFilters = new QFilter[]{baseDataFilter};
        DynamicObject[] dys = new HRBaseServiceHelper(attFileEntrySkipPage.getValue()).
                queryOriginalArray(selects, checkQFilters);
        return Arrays.stream(dys).collect(Collectors.toList());
    }

    /**
     * Maps a data-map key to the localized bill name used in messages; any other key, including
     * batchVaBillData, gives "".
     */
    private String getBillNameByBIllTye(String billType) {
        String billName;
        switch (billType) {
            case "signCardData":
                billName = ResManager.loadKDString("原始卡", "AttFileServiceImpl_7", "wtc-wtp-business", new Object[0]);
                break;
            case "tpBillData":
                billName = ResManager.loadKDString("出差单", "AttFileServiceImpl_3", "wtc-wtp-business", new Object[0]);
                break;
            case "vaBillData":
                billName = ResManager.loadKDString("休假单", "AttFileServiceImpl_5", "wtc-wtp-business", new Object[0]);
                break;
            case "otBillData":
                billName = ResManager.loadKDString("加班单", "AttFileServiceImpl_4", "wtc-wtp-business", new Object[0]);
                break;
            case "supBillData":
                billName = ResManager.loadKDString("补签单", "AttFileServiceImpl_6", "wtc-wtp-business", new Object[0]);
                break;
            case "swsBillData":
                billName = ResManager.loadKDString("调班单", "AttFileServiceImpl_10", "wtc-wtp-business", new Object[0]);
                break;
            default:
                billName = "";
                break;
        }
        return billName;
    }


    /**
     * 根据人员id获取人员的档案信息
     *
     * @return 人员id和档案的映射
     */
    public Map<Long, List<DynamicObject>> getEmployeeFileMap(Set<Long> employeeIdSet) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setqFilter(new QFilter("employee.id", "in", employeeIdSet));
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setProperties("id,boid,name,number,startdate,employee.id");
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return files.stream().collect(Collectors.groupingBy(fileDy -> fileDy.getLong("employee.id")));
    }

    /**
     * 档案光标默认档案ID
     *
     * @return 人员最新档案boid和人员id的映射
     */
    public Map<Long,Long> geFileBoToEmployeeMap(Set<Long> employeeIdSet) {
        Map<Long, Long> synFileBoIdMap = Maps.newHashMapWithExpectedSize(employeeIdSet.size());
        if (WTCCollections.isNotEmpty(employeeIdSet)){
            Map<Long, List<DynamicObject>> employeeFileMap = getInstance().getEmployeeFileMap(employeeIdSet);
            for (Map.Entry<Long, List<DynamicObject>> entries : employeeFileMap.entrySet()) {
                List<DynamicObject> value = entries.getValue();
                // Sorting ascending by start date and then reversing puts the latest file first,
                // so index 0 is the file whose boid is mapped to the employee.
                value.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
                Collections.reverse(value);
                WTCCollectionIndexUtil.getEleFromList(value, 0).ifPresent(ele -> synFileBoIdMap.put(ele.getLong("boid"),
                        entries.getKey()));
            }
        }
        return synFileBoIdMap;
    }

    /**
     * 获取废弃过的档案ID Map
     *
     * @return 档案ID和废弃标识的映射
     */
    public Map<Long, Boolean> checkAttFileIsDiscard(Set<Long> attFileIds) {
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        queryParam.setProperties("id, usablestatus");
        queryParam.setqFilter(new QFilter("id", "in", attFileIds));
        List<DynamicObject> dyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        return dyList.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> "-1".equals(dy.getString("usablestatus")), (a,b) -> a));
    }

    /**
     * 停止考勤提醒
     */
    public Map<String, List<DynamicObject>> getStopAttCheckDataMap(List<Long> boIds, boolean isCheckAuth, Date startDate, Date endDate) {
        Map<String, List<DynamicObject>> billDataMap = new LinkedHashMap<>(10);
        if (WTCCollections.isEmpty(boIds)) {
            return billDataMap;
        }

        Set<Long> attFileBoIdSet = new HashSet<>(boIds);
        // 原始卡
        String selectProperties = "id,attfilebo.id,status,source,remark,modifytype";
        List<DynamicObject> scBillData = AttFileServiceImpl.getInstance().querySignCardsData(attFileBoIdSet, startDate, endDate, isCheckAuth, selectProperties);
        if (WTCCollections.isNotEmpty(scBillData)) {
            billDataMap.put("signCardData", scBillData);
        }
        // 加班单
        String properties = "id,attfile,billno";
        OtBillQueryParam otBillQueryParam = new OtBillQueryParam();
        otBillQueryParam.setProperties("");
        otBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        otBillQueryParam.setStartDate(startDate);
        otBillQueryParam.setEndDate(endDate);
        List<DynamicObject> otBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(otBillQueryParam, AttFileStopAttBillQueryEnum.OT, isCheckAuth);
        if (WTCCollections.isNotEmpty(otBillData)) {
            billDataMap.put("otBillData", otBillData);
        }
        // 休假单
        VaBillQueryParam vaBillQueryParam = new VaBillQueryParam();
        vaBillQueryParam.setProperties("");
        vaBillQueryParam.setApplyTypeVal(Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
        vaBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        vaBillQueryParam.setStartDate(startDate);
        vaBillQueryParam.setEndDate(endDate);
        List<DynamicObject> vaBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(vaBillQueryParam, AttFileStopAttBillQueryEnum.VA, isCheckAuth);
        if (WTCCollections.isNotEmpty(vaBillData)) {
            billDataMap.put("vaBillData", vaBillData);
        }
        // 出差单
        BusitripBillQueryParam tpQueryParam = new BusitripBillQueryParam();
        tpQueryParam.setProperties("");
        tpQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        tpQueryParam.setStartDate(startDate);
        tpQueryParam.setEndDate(endDate);
        List<DynamicObject> tpBillData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(tpQueryParam, AttFileStopAttBillQueryEnum.TP, isCheckAuth);
        if (WTCCollections.isNotEmpty(tpBillData)) {
            billDataMap.put("tpBillData", tpBillData);
        }
        // 补签单
        SupSignBillQueryParam signBillQueryParam = new SupSignBillQueryParam();
        signBillQueryParam.setProperties("");
        signBillQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        signBillQueryParam.setStartDate(startDate);
        signBillQueryParam.setEndDate(endDate);
        List<DynamicObject> signCardData = AttFileServiceImpl.getInstance().queryBillForRealTimeDutyDate(signBillQueryParam, AttFileStopAttBillQueryEnum.SIGNCARD, isCheckAuth);
        if (WTCCollections.isNotEmpty(signCardData)) {
            billDataMap.put("supBillData", signCardData);
        }
        // 调班单
        BillQueryParam billQueryParam = new BillQueryParam();
        if (isCheckAuth) {
            // With permission checks on, shift-change bills are limited to what the current user
            // may see in the "wtam" app for "wts_swshiftbill" by organization.
            BillPermQueryParam billPermQueryParam = new BillPermQueryParam(RequestContext.get().getCurrUserId(), "wtam", "wts_swshiftbill", "org", "47150e89000000ac", new HashMap<>(0));
            billQueryParam.setBillPermQueryParam(billPermQueryParam);
        }
        billQueryParam.setProperties("");
        billQueryParam.setAttFileBoIdSet(attFileBoIdSet);
        billQueryParam.setStartDate(startDate);
        billQueryParam.setEndDate(endDate);
        // Shift-change bills come from a remote business service call, and the result is cast to a
        // list of DynamicObject without a check.
        List<DynamicObject> swsDataList = (List<DynamicObject>) HRMServiceHelper.invokeBizService("wtc", "wts", "ISwsBillService", "queryBill", new Object[]{billQueryParam});
        if (WTCCollections.isNotEmpty(swsDataList)) {
            billDataMap.put("swsBillData", swsDataList);
        }
        //批量休假
        VaBillQueryParam vaBillQueryParam1 = new VaBillQueryParam();
        vaBillQueryParam1.setProperties("");
        vaBillQueryParam1.setAttFileBoIdSet(attFileBoIdSet);
        vaBillQueryParam1.setStartDate(startDate);
        vaBillQueryParam1.setEndDate(endDate);
        VaBatchBillQueryParam vaBatchBillQueryParam = new VaBatchBillQueryParam();
        vaBatchBillQueryParam.setSingleQueryParam(vaBillQueryParam1);
        // Batch leave is queried through a single-bill parameter wrapped in a batch parameter,
        // using the same file set and date range.
        List<DynamicObject> batchVaBillDataList = AttFileServiceImpl.getInstance().queryBatchVaBillForRealTimeDutyDate(vaBatchBillQueryParam,
                AttFileStopAttBillQueryEnum.BATCH_VA, isCheckAuth);
        if (WTCCollections.isNotEmpty(batchVaBillDataList)) {
            billDataMap.put("batchVaBillData", batchVaBillDataList);
        }
        return billDataMap;
    }

}
