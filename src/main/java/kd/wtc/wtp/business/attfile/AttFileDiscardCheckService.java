/*
 * Checks whether attendance files can be discarded immediately and collects the resulting prompt
 * messages per file boid, and also opens related business lists when a check message is clicked.
 * checkDiscardFile is the entry point: it seeds an empty message list for each boid, then runs the
 * discarded-status, latest-file, row-permission and certificate checks in that order, stopping
 * after the first stage that produced any message. checkAttFileLatestDiscardAuth also returns a
 * map from each discarded boid to the file that becomes latest afterwards.
 * samePersonOtherBoProcessNew takes that map and adds lock and payroll-push messages for it. All
 * checks share one Map of boid to message list, and addResultMsg appends to it.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.integration.AttIntegrationServiceImpl;
import kd.wtc.wtbs.common.bill.OpenBillListParam;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.utils.ViewUtils;
import kd.wtc.wtp.common.constants.AttFileConstants;
import kd.wtc.wtp.common.enums.FileCheckBusDataEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;

/**
 * 考勤档案 -废止校验
 *
 */
public class AttFileDiscardCheckService implements AttFileConstants {
    /**
     * Gets the instance from the application context instead of constructing one, so callers share
     * whatever lifecycle the container gives this bean.
     */
    public static AttFileDiscardCheckService getInstance() {
        return WTCAppContextHelper.getBean(AttFileDiscardCheckService.class);
    }

    /**
     * 立即废止全校验逻辑
     *
     * @param dataEntities           待废止的考勤档案集合
     * @param attFileDiscardCheckModel
     * @param option                 操作参数
     * @return 各档案boid对应的提示信息
     */
    public Map<Long, List<String>> checkDiscardFile(List<DynamicObject> dataEntities,
                                                    AttFileDiscardCheckModel attFileDiscardCheckModel, OperateOption option) {
        // Null or empty input returns an immutable empty map, so callers must not add messages to
        // the result in that case.
        if (WTCCollections.isEmpty(dataEntities)) {
            return Collections.emptyMap();
        }
        // Entities that share a boid collapse into one key in the result map below.
        List<Long> boIdList = dataEntities.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toList());
        //提示信息结果
        Map<Long, List<String>> resultMsgList = Maps.newHashMapWithExpectedSize(dataEntities.size());
        // Every boid gets an empty list up front, so it appears in the result even when it passes.
        // checkResultMsg therefore tests list contents, not key presence.
        for (Long boId : boIdList) {
            resultMsgList.put(boId, new ArrayList<>());
        }

        // 1 公共校验： 是否废止档案
        this.checkAttFileDiscard(dataEntities, resultMsgList);
        // One message for any single file stops all later stages for every file in the batch, so
        // the result only holds messages from the first failing stage.
        if (checkResultMsg(resultMsgList)) {
            return resultMsgList;
        }

        // 2 最新档案校验
        if (attFileDiscardCheckModel != null && !attFileDiscardCheckModel.isFromCoordination()) {
            checkAttFileLatestDiscardAuth(dataEntities, resultMsgList);
        }
        // The version-permission check that follows is skipped only when the option variable
        // fromcoordination holds exactly the string "fromcoordination".
        if (checkResultMsg(resultMsgList)) {
            return resultMsgList;
        }

        // 3 是否最大版本
        if (!"fromcoordination".equals(option.getVariables().get("fromcoordination"))) {
            // 中间档行权限–只有行权限，才是最大版本
            this.checkAttFileVersionAuth(dataEntities, resultMsgList);
        }

        // The certificate check that follows runs only when fromcoordination is absent or empty. A
        // different non-empty value still lets the version check run but skips the certificate
        // check.
        if (checkResultMsg(resultMsgList)) {
            return resultMsgList;
        }
        //必须控制的证件存在多个档案
        if (WTCStringUtils.isEmpty((String) option.getVariables().get("fromcoordination"))) {
            //证件校验只有从档案页面过去才做校验，兼容关联变化合并中调用后保留的情况。
            checkCertWithEmployeeHasMutiFile(dataEntities, resultMsgList);
        }
        // Certificate messages are returned directly, with no further short-circuit after that
        // stage.
        return resultMsgList;
    }

    /**
     * 档案废止,人员证件类型工号唯一性校验
     *
     * @param dataEntities
     * @param resultMsgMap
     */
    private void checkCertWithEmployeeHasMutiFile(List<DynamicObject> dataEntities, Map<Long, List<String>> resultMsgMap) {
        // Only entities whose atttag base data id equals PreDataAttend.PD_LEAVE contribute
        // employee ids. If there are none, the query runs with an empty employee set.
        Set<Long> employeeIdSet = dataEntities.stream().filter(dy -> PreDataAttend.PD_LEAVE.longValue() == WTCDynamicObjectUtils.getBaseDataId(dy, "atttag"))
                .map(dataEntity -> WTCDynamicObjectUtils.getBaseDataId(dataEntity, "employee")).collect(Collectors.toSet());
        // The boids being discarded are passed to setBoDelSetIds on the query. The query asks for
        // current records only, with just person and boid loaded.
        Set<Long> excludeFileBoIds = dataEntities.stream().map(dataEntity -> dataEntity.getLong("boid")).collect(Collectors.toSet());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setEmpPersonSetIds(employeeIdSet);
        attFileQueryParam.setBoDelSetIds(excludeFileBoIds);
        attFileQueryParam.setProperties("person, boid");
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        List<DynamicObject> multiFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // If no other current files are found for these employees, the certificate rule is not
        // checked at all.
        if (CollectionUtils.isEmpty(multiFileDys)) {
            return;
        }
        // Only the person ids (the keys) are used downstream. When a person has several files, the
        // first boid is kept to avoid a duplicate-key exception.
        Map<Long, Long> multiPersonToFileBoMap = multiFileDys.stream().collect(Collectors.toMap(multiFileDy -> WTCDynamicObjectUtils.getBaseDataId(multiFileDy, "person"),
                multiFileDy -> multiFileDy.getLong("boid"), (a, b) -> a));
        //检查证件删除校验
        Map<String, Object> checkMap = CertService.certControl("wtp", "wtp_attfilebase", new ArrayList<>(multiPersonToFileBoMap.keySet()), CertControlType.VALIDATORANDAPPLYCHECK);
        Map<String, String> msg = (Map<String, String>) checkMap.get("msg");
        // Comparing the string form accepts either Boolean true or the text "true". When
        // forbidden, the same message goes to every boid in the batch, not only to the files of
        // the affected persons.
        if (HRStringUtils.equals(String.valueOf(checkMap.get("isforbidden")), "true")) {
            for (List<String> tipList : resultMsgMap.values()) {
                tipList.add(msg.get("message"));
            }
        }
    }

    /**
     * 废止校验,是否已是废止状态
     *
     * @param dataEntities  待废止的考勤档案集合
     * @param resultMsgList 提示信息结果
     */
    public void checkAttFileDiscard(List<DynamicObject> dataEntities, Map<Long, List<String>> resultMsgList) {
        // Each entity is checked on its own. Several already-discarded files in one batch each get
        // their own message.
        for (DynamicObject dataEntity : dataEntities) {
            if ("-1".equals(dataEntity.getString("usablestatus"))) {
                // The fileDiscarded message is added whenever usablestatus is the string "-1".
                // addResultMsg creates the list if the boid has no key yet.
                addResultMsg(resultMsgList, dataEntity.getLong("boid"), AttFileKDString.fileDiscarded());
            }
        }
    }

    /**
     * 最新档案校验
     * 当前人存在最新档案（取生效日期最大的档案），则不可废止中间档
     * 返回被废止档案boid与废止后最新档案boid的map
     *
     * @param dataEntities  待废止的考勤档案集合
     * @param resultMsgList 错误提示结果
     * @return map 废止boid, 废止后最新档案boid
     */
    public Map<Long, Long> checkAttFileLatestDiscardAuth(List<DynamicObject> dataEntities, Map<Long, List<String>> resultMsgList) {
        // Entries are added only for employees who have at least two files. With a single file,
        // index 1 does not exist and nothing is stored.
        Map<Long, Long> boToLastBoMap = Maps.newHashMapWithExpectedSize(dataEntities.size());
        // 所有人员集合
        Set<Long> employeeIdSet = dataEntities.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
        // 废止人员与废止对象映射
        Map<Long, DynamicObject> personAttFileMap =
                dataEntities.stream().collect(Collectors.toMap(d -> d.getLong("employee.id"), Function.identity(), (a, b) -> b));
        // 该员工所有历史档案
        Map<Long, List<DynamicObject>> fileMapByPersonId = AttFileCheckService.getInstance().getEmployeeFileMap(employeeIdSet);
        // personAttFileMap is keyed by employee id and keeps the last entity when two entities
        // share an employee. So only one discarded file per employee is compared against the
        // history.
        for (Map.Entry<Long, List<DynamicObject>> entryFile : fileMapByPersonId.entrySet()) {
            Long employeeId = entryFile.getKey();
            // Grouped entries without a real employee id are skipped.
            if (employeeId == null || employeeId == 0L) {
                continue;
            }
            // 目标废止人员
            long discardBoId = personAttFileMap.get(employeeId).getLong("boid");
            // 获取当前人按生效日期倒序的档案
            List<DynamicObject> filesByPerson = fileMapByPersonId.get(employeeId);
            // Sorting ascending by startdate and then reversing puts the newest start date first.
            // Example: files starting Jan, Mar and Jun become [Jun, Mar, Jan]. The sort changes
            // the list held in fileMapByPersonId.
            filesByPerson.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
            Collections.reverse(filesByPerson);
            // If the newest file is not the one being discarded, the discard is refused, and the
            // message carries the newest file's number.
            WTCCollectionIndexUtil.getEleFromList(filesByPerson, 0).ifPresent(ele -> {
                if (discardBoId != ele.getLong("boid")) {
                    addResultMsg(resultMsgList, discardBoId, AttFileKDString.discardLastFile(ele.getString("number")));
                }
            });
            // 保存废止后的最新档案
            WTCCollectionIndexUtil.getEleFromList(filesByPerson, 1).ifPresent(ele -> {
                // The second-newest file is recorded as the latest file after the discard. With
                // [Jun, Mar, Jan] the discarded boid maps to the Mar file's boid. This is stored
                // even when a message was added above.
                boToLastBoMap.put(discardBoId, ele.getLong("boid"));
            });
        }
        // Only the mapping is returned. Messages are written into resultMsgList as a side effect.
        return boToLastBoMap;
    }

    /**
     * 历史多版本-数据权限-行权限校验
     *
     * @param dataEntities  待废止的考勤档案集合
     * @param resultMsgList 提示信息结果
     */
    public void checkAttFileVersionAuth(List<DynamicObject> dataEntities, Map<Long, List<String>> resultMsgList) {
        // 当前废止数据的boid集合
        Set<Long> fileBoIdSet = dataEntities.stream().map(d -> d.getLong("boid")).collect(Collectors.toSet());

        // 有历史数据的行权限
        // 批量查询有权限的档案数据信息（可能有权限的不止件废止的档案，包括历史档案）
        AttFileQueryParam attFileQueryParamAuth = new AttFileQueryParam();
        // The first query keeps the default settings of AttFileQueryParam and loads every version
        // row for these boids. The second query below turns the permission check off, so the two
        // row counts can be compared.
        attFileQueryParamAuth.setSetBoIds(fileBoIdSet);
        attFileQueryParamAuth.setProperties("id,boid");
        List<DynamicObject> hasAuthFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParamAuth);
        // The rows are grouped by boid, so each list holds the versions of one file that the
        // current user is allowed to see.
        Map<Long, List<DynamicObject>> hasAuthFileMap = hasAuthFileList.stream().collect(Collectors.groupingBy(fileDy -> fileDy.getLong("boid")));

        // 所有历史数据
        // 1 批量查询所有的档案数据
        AttFileQueryParam attFileQueryParamNoAuth = new AttFileQueryParam();
        // Same boids and properties as above, but with the permission check disabled, which
        // returns all versions of each file.
        attFileQueryParamNoAuth.setSetBoIds(fileBoIdSet);
        attFileQueryParamNoAuth.setAuthCheck(Boolean.FALSE);
        attFileQueryParamNoAuth.setProperties("id,boid");
        List<DynamicObject> noAuthFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParamNoAuth);
        Map<Long, List<DynamicObject>> allFileMapCheck = noAuthFileList.stream().collect(Collectors.groupingBy(fileDy -> fileDy.getLong("boid")));

        // The loop walks the unrestricted groups. A boid that appears only in the permitted result
        // is never checked.
        for (Map.Entry<Long, List<DynamicObject>> entryFile : allFileMapCheck.entrySet()) {
            Long boId = entryFile.getKey();
            if (boId == null || boId == 0L) {
                continue;
            }

            // 根据boid查询所有的数据，
            List<DynamicObject> allFilesCheck = allFileMapCheck.get(boId);
            // 根据boid查询有权限的数据
            List<DynamicObject> hasAuthFilesCheck = hasAuthFileMap.get(boId);
            // The discard is refused when the user can see none of a file's versions, or fewer
            // versions than exist. Example: 3 versions in total but 2 visible gives 3 > 2, which
            // adds discardNoAuth.
            if (WTCCollections.isNotEmpty(allFilesCheck) && (WTCCollections.isEmpty(hasAuthFilesCheck)
                    // 所有的数据量 还是 比查询出来的有权限的数据更多，则有存在无权限的数据
                           || allFilesCheck.size() > hasAuthFilesCheck.size())) {
                addResultMsg(resultMsgList, boId, AttFileKDString.discardNoAuth());
            }
        }
    }

    /**
     * 同人其他boId数据处理
     *
     * @param boToLastBoMap     废止boid
     * @param personAttFileMap  废止档案
     * @param resultMsgList     提示信息结果
     */
    public void samePersonOtherBoProcess(Map<Long, Long> boToLastBoMap, Map<Long, DynamicObject> personAttFileMap, Map<Long, List<String>> resultMsgList) {
        // 顶部提示信息使用临时集合，不向调用方返回
        this.samePersonOtherBoProcessNew(boToLastBoMap, personAttFileMap, resultMsgList, Maps.newLinkedHashMapWithExpectedSize(16));
    }

    /**
     * 同人其他boId数据处理（顶部提示信息-支持框格式）
     *
     * @param boToLastBoMap                 废止boid map <废止档案boid, 当前最大生效档案boid>
     * @param personAttFileMap              废止档案
     * @param resultMsgList                 提示信息结果
     * @param topTipsMap                    顶部提示信息
     */
    public void samePersonOtherBoProcessNew(Map<Long, Long> boToLastBoMap, Map<Long, DynamicObject> personAttFileMap,
                                             Map<Long, List<String>> resultMsgList, Map<Long, List<String>> topTipsMap) {
        // 最大生效档案
        Collection<Long> lastBoIdCollection = boToLastBoMap.values();
        // 最大生效档案的锁定信息
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(lastBoIdCollection));
        // Only state records with a lock-to date are kept, keyed by file boid. Two such records
        // for the same boid would make toMap throw.
        Map<Long, Date> discardBoIdLockDateMap = attStateInfoBOS.stream().filter(i -> i.getLockTo() != null)
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoBO::getLockTo));

        // 当前档案查询，验证是否为当前档案，同时获取到当前档案的结束日期，用于后续考勤期间的获取
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        // Only the current versions of the replacement files are loaded, with boid, enddate and
        // number. A replacement that is not current has no entry and is skipped below.
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setSetBoIds(new HashSet<>(lastBoIdCollection));
        attFileQueryParam.setProperties("boid,enddate,number");
        List<DynamicObject> lastFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // If several current rows share a boid, the first one is kept.
        Map<Long, DynamicObject> lastFileMap = lastFileList.stream().collect(
                Collectors.toMap(dy -> dy.getLong("boid"), Function.identity(), (a, b) -> a)
        );

        // 查询到的档案，根据不同的结束日期进行考勤期间的查询，先进行最大最小日期的获取
        List<Date> dates = lastFileList.stream().map(dy -> dy.getDate("enddate")).collect(Collectors.toList());
        // The period query window runs from the earliest to the latest end date among the
        // replacement files. Example: end dates 31 Mar and 30 Jun give a window from 31 Mar to 30
        // Jun. If no file was found, the window falls back to the helper's minimum and maximum end
        // dates.
        Date minEndDate = dates.stream().min(Date::compareTo).orElseGet(WTCHisServiceHelper::getMinEndDate);
        Date maxEndDate = dates.stream().max(Date::compareTo).orElseGet(WTCHisServiceHelper::getMaxEndDate);
        PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
        perAttPeriodQueryParam.setAttFileBoIdSet(new HashSet<>(lastBoIdCollection));
        perAttPeriodQueryParam.setStartDate(minEndDate);
        perAttPeriodQueryParam.setEndDate(maxEndDate);
        List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(perAttPeriodQueryParam);
        // 按档案分组考勤期间
        Map<Long, List<PerAttPeriod>> lastPerAttPeriodMap = perAttPeriodList.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));

        // 满足条件的档案及考勤期间，用于推送中间表已推送数据的校验
        Map<Long, PerAttPeriod> attPushFileBoIdMap = Maps.newHashMapWithExpectedSize(boToLastBoMap.size());

        // Reverse map from replacement boid to discarded boid, used to route push messages back.
        // If two discards share one replacement, the later entry wins.
        Map<Long, Long> lastBoToBoMap = Maps.newHashMapWithExpectedSize(boToLastBoMap.size());
        // 遍历，判满足不满足
        boToLastBoMap.forEach((discardBoId, lastBoId) -> {
            // 被废止档案对应的最新档案
            DynamicObject lastFile = lastFileMap.get(lastBoId);
            // 目标废止
            DynamicObject discardFile = personAttFileMap.get(discardBoId);
            // The reverse mapping is stored before the null check, so it exists even for pairs
            // that are skipped.
            lastBoToBoMap.put(lastBoId, discardBoId);
            // personAttFileMap is looked up by discarded boid here. Callers must key it by boid,
            // not by employee id as in checkAttFileLatestDiscardAuth.
            if (lastFile == null || discardFile == null) {
                return;
            }
            // The top tips and the normal message are always added for a valid pair. The "\n"
            // entries act as separators between messages in each list.
            addResultMsg(topTipsMap, discardBoId, AttFileKDString.discardBaseMsg2(lastFile.getString("number")));
            addResultMsg(topTipsMap, discardBoId, "\n");
            addResultMsg(resultMsgList, discardBoId, AttFileKDString.discardNormalAtt1());
            addResultMsg(resultMsgList, discardBoId, "\n");
            // 该最大档案的结束日期
            Date endDate = lastFile.getDate("enddate");
            // 该最大档案的考勤期间
            List<PerAttPeriod> lastPerAttPeriodList = lastPerAttPeriodMap.get(lastBoId);
            if (WTCCollections.isNotEmpty(lastPerAttPeriodList)) {
                // The period name comes from the last element, in whatever order the period query
                // returned the periods.
                addResultMsg(topTipsMap, discardBoId, AttFileKDString.discardBaseMsg1(lastFile.getString("number"), lastPerAttPeriodList.get(lastPerAttPeriodList.size() - 1).getPerAttPeriodName()));

                // The match is inclusive on both ends. Example: a period from 1 Mar to 31 Mar
                // contains an end date of 15 Mar, and also an end date of 31 Mar.
                Optional<PerAttPeriod> any = lastPerAttPeriodList.stream()
                        .filter(d -> d.getPerAttBeginDate().compareTo(endDate) <= 0
                                && d.getPerAttEndDate().compareTo(endDate) >= 0).findAny();
                //找出包含最大档案结束日期的考勤期间，取其开始日期进行后续业务操作
                if (any.isPresent()) {
                    PerAttPeriod perAttPeriod = any.get();
                    Date perAttBeginDate = perAttPeriod.getPerAttBeginDate();
                    // 判断该档案是否锁定
                    Date lackDate = discardBoIdLockDateMap.get(lastBoId);
                    // A file counts as locked when its lock-to date is on or after the start of
                    // that period. Example: the period begins 1 Mar and the lock runs to 10 Mar,
                    // so the lock message is added.
                    if (lackDate != null && lackDate.compareTo(perAttBeginDate) >= 0) {
                        addResultMsg(resultMsgList, discardBoId, AttFileKDString.discardAttPeriodLock());
                        addResultMsg(resultMsgList, discardBoId, "\n");
                    }
                    // The pair is queued for the push check whether or not it was locked.
                    attPushFileBoIdMap.put(lastBoId, perAttPeriod);
                }
            }
        });
        if (WTCCollections.isNotEmpty(attPushFileBoIdMap)) {
            // The file boids and the period ids are built from keySet and values of the same
            // HashMap, which iterate in matching order, so the two lists stay aligned by position.
            Map<Long, List<DynamicObject>> attPushData = (Map<Long, List<DynamicObject>>) WTCServiceHelper.invokeBizService("wtc", "wtis",
                    "IPayAttDataService", "queryPushData",
                    new Object[]{new ArrayList<>(attPushFileBoIdMap.keySet()), "id",
                            attPushFileBoIdMap.values().stream().map(PerAttPeriod::getAttPeriodId).collect(Collectors.toList())});
            if (WTCCollections.isNotEmpty(attPushData)) {
                // 该最大档案下 + 该考勤期间，中间表能获取到记录，则已推送，将相关信息添加到响应信息中
                attPushFileBoIdMap.forEach((fileBoId, perAttPeriod) -> {
                    // Any non-null entry for a replacement boid counts as already pushed. The
                    // message is attached to the discarded boid found through lastBoToBoMap.
                    if (attPushData.get(fileBoId) != null) {
                        addResultMsg(resultMsgList,
                                lastBoToBoMap.get(fileBoId),
                                AttFileKDString.discardAttPushMsg());
                    }
                });
            }
        }
    }

    /**
     * Works whether or not the boid already has a key. The list is written back with put, so a
     * missing boid gains a new entry.
     */
    private static void addResultMsg(Map<Long, List<String>> resultMsgSet, Long boid, String msg) {
        List<String> msgSet = resultMsgSet.get(boid);
        if (msgSet == null) {
            msgSet = new ArrayList<>();
        }
        msgSet.add(msg);
        resultMsgSet.put(boid, msgSet);
    }

    /**
     * 校验提示信息结果是否为空
     *
     * @param map map
     * @return boolean
     */
    private static boolean checkResultMsg(Map<Long, List<String>> map) {
        // Returns true as soon as any boid has at least one message. The map that checkDiscardFile
        // seeds with empty lists returns false.
        for (Map.Entry<Long, List<String>> entry : map.entrySet()) {
            List<String> dy = entry.getValue();
            if (!kd.bos.orm.util.CollectionUtils.isEmpty(dy)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 考勤档案检查信息点击处理
     *
     * @param returnData  信息code
     * @param view        视图
     * @param fileBoIdList 考勤档案boid
     */
    public void checkDataHyperLinkClick(Object returnData, IFormView view, List<Long> fileBoIdList) {
        // An unknown code makes the enum lookup return null, and nothing happens. An empty boid
        // list returns before any navigation, even for cases that do not use it.
        FileCheckBusDataEnum fileCheckBusDataEnum = FileCheckBusDataEnum.getEnumByCode(returnData.toString());
        if (WTCCollections.isEmpty(fileBoIdList)) {
            return;
        }
        if (fileCheckBusDataEnum != null) {
            ListShowParameter listShowParameter = null;
            // Bill cases build an OpenBillListParam from a bill type, an apply type and the boids,
            // with the initial status from fillBillStatus. They produce a list parameter that is
            // shown at the end.
            switch (fileCheckBusDataEnum) {
                case OT:
                    //加班
                    OpenBillListParam openBillListParam = new OpenBillListParam(BillTypeEnum.OVERTIMEBILL, BillApplyTypeEnum.OTHER, fileBoIdList);
                    openBillListParam.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam);
                    break;
                case VA:
                    //假期
                    OpenBillListParam openBillListParam1 = new OpenBillListParam(BillTypeEnum.VACATIONBILL, BillApplyTypeEnum.OTHER, fileBoIdList);
                    openBillListParam1.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam1);
                    break;
                case BUS:
                    OpenBillListParam openBillListParam2 = new OpenBillListParam(BillTypeEnum.EVECTIONBILL, BillApplyTypeEnum.OTHER, fileBoIdList);
                    openBillListParam2.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam2);
                    break;
                case SUP:
                    OpenBillListParam openBillListParam3 = new OpenBillListParam(BillTypeEnum.SUPPLEMENTBILL, BillApplyTypeEnum.OTHER, fileBoIdList);
                    openBillListParam3.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam3);
                    break;
                // Push and sign-card cases navigate directly through the view and leave
                // listShowParameter null.
                case ATT_PUSH:
                    // 考勤推送
                    AttIntegrationServiceImpl.getInstance().jumpPayAttPushTask(view);
                    break;
                case  SIGN_CARD:
                    Map<String, Object> param =  Maps.newHashMapWithExpectedSize(16);
                    param.put("attFileBoIdList", fileBoIdList);
                    ViewUtils.jumpSignCardListView(param,view, ShowType.MainNewTabPage);
                    break;
                case SWS:
                    OpenBillListParam openBillListParam4 = new OpenBillListParam(BillTypeEnum.ADJUSTMENTBILL, BillApplyTypeEnum.OTHER, fileBoIdList);
                    openBillListParam4.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam4);
                    break;
                //批量请假
                case BATCH_VA:
                    // Batch leave is the only case that uses the BATCH apply type. All other bill
                    // cases use OTHER.
                    OpenBillListParam openBillListParam5 = new OpenBillListParam(BillTypeEnum.VACATIONBILLBATCH, BillApplyTypeEnum.BATCH, fileBoIdList);
                    openBillListParam5.setInitBillStatus(AttFileServiceImpl.getInstance().fillBillStatus());
                    listShowParameter = BillCommonService.openBillList(openBillListParam5);
                    break;
                default:
                    break;
            }
            // A form is shown only when a bill case built a list parameter.
            if (listShowParameter != null) {
                view.showForm(listShowParameter);
            }
        }
    }
}
