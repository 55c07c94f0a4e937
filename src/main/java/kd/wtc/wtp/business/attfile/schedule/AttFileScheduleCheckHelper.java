/*
 * Validates the rows of an attendance file's sub-tabs (work schedule, card, period and similar
 * pages) and works out the date ranges those rows leave uncovered. The static check methods each
 * take one row, the page id and lookup maps the caller prepared for the batch, and return a
 * localized message, or null when the row passes. This lets callers run them in turn and keep only
 * the non-null results. checkShiftOverlap and checkCard instead build one result map for the whole
 * batch. The instance methods merge stored and incoming schedule rows per file to find gaps, or
 * compare each file's period rows with the span of that period's entries. Uncovered ranges go into
 * a map keyed by file, then by period, and are turned into messages that are either returned or
 * thrown.
 */
package kd.wtc.wtp.business.attfile.schedule;

import com.kingdee.bos.qing.util.MapUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 描述：考勤档案-排班、班次、考勤卡等页签数据校验
 */
public class AttFileScheduleCheckHelper {

    /**
     * Used only by the period checks, to warn when no period entries are found for the requested
     * periods.
     */
    private static final Log LOG = LogFactory.getLog(AttFileScheduleCheckHelper.class);

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static AttFileScheduleCheckHelper getInstance() {
        // The instance comes from the WTC application context, so callers share one bean. The
        // static checks below do not need it.
        return WTCAppContextHelper.getBean(AttFileScheduleCheckHelper.class);
    }

    /**
     * 班次相关页签，校验班次调整前是否重叠
     *
     * @param pageId          the page id
     * @param attFileDataList the schedule data list
     * @param attFileDyList   the att file dy list
     * @return the overlap result map
     */
    public static Map<String, Boolean> checkShiftOverlap(String pageId, List<DynamicObject> attFileDataList, List<DynamicObject> attFileDyList) {
        // Only pages whose id starts with the work-schedule page id are checked. Every other page
        // gets an immutable empty map, so callers must only read the result.
        if (pageId.startsWith(AttFileScheduleEnum.WS.getPageId())) {
            //主表关联了这个排班的
            Map<Long, DynamicObject> checkFileMap = attFileDyList.stream().collect(Collectors.toMap(dy -> dy.getLong("employee.id"), Function.identity(), (a, b) -> a));
            // checkFileMap above keeps the first file per employee when several files share one.
            // This set holds the distinct employees sent to the overlap query.
            Set<Long> employeeSetIds = attFileDyList.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
            //考勤档案外键关联了这个排班
            Map<Long, DynamicObject> checkWsMap = attFileDataList.stream()
                    .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("attfileid.id"), Function.identity(), (a, b) -> a));

            // Built from the employees, the schedule rows keyed by file id (the first row wins per
            // file) and the files keyed by employee. checkShiftOverLapEntity later looks up the
            // returned map with keys from the same AttFileCheckService, so both sides must build
            // keys the same way.
            List<Map<String, Object>> wsOverlapQueryParam = AttFileCheckService.getInstance().getWsOverlapQueryParam(employeeSetIds, checkWsMap, checkFileMap);

            //拿到调整中的班次
            Map<String, Boolean> shiftIfOverlapReturnMap = (Map<String, Boolean>) WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "isShiftPeriodOverlap",new Object[] {wsOverlapQueryParam});

            // The map comes from the remote IScheduleService.isShiftPeriodOverlap call as-is. Its
            // keys are the start and end overlap keys produced by AttFileCheckService.
            return shiftIfOverlapReturnMap;
        } else {
           return Collections.emptyMap();
        }
    }

    /**
     * 考勤卡页签，校验考勤卡数据
     *
     * @param pageId       the page id
     * @param attFileDatas the attFileBase datas
     * @param addNewFlag   the add new flag
     * @return the error map
     */
    public static Map<String, String> checkCard(String pageId, List<DynamicObject> attFileDatas, boolean addNewFlag) {

        // Only card pages are validated. The error map is sized to the input,
        // AttFileHelper.checkCard fills it in place with false for its third flag and the caller's
        // addNewFlag, and the same map is then returned.
        if (pageId.startsWith(AttFileScheduleEnum.CARD.getPageId())) {
            Map<String, String> cardCheckErrMap = Maps.newHashMapWithExpectedSize(attFileDatas.size());
            AttFileHelper.checkCard(attFileDatas, cardCheckErrMap, false, addNewFlag);
            return cardCheckErrMap;
        }
        // Non-card pages get an immutable empty map.
        return Collections.emptyMap();
    }


    /**
     * Check shift over lap entity string.
     *
     * @param shiftIfOverlapReturnMap the shift if overlap return map return
     * @param scheduleDy              the schedule dy
     * @return the string
     */
    public static String checkShiftOverLapEntity(Map<String, Boolean> shiftIfOverlapReturnMap, DynamicObject scheduleDy) {

        // A null or empty overlap map means the schedule service reported nothing, so no tip is
        // produced and null is returned.
        if (WTCMaps.isNotEmpty(shiftIfOverlapReturnMap)) {
            AttFileCheckService attFileCheckService = AttFileCheckService.getInstance();

            // Both ids must match the ones used when the overlap query was built, or the lookups
            // below miss and the row passes.
            long fileBoId = scheduleDy.getLong("attfileid.id");
            long wsId = scheduleDy.getLong("ws.id");
            //判断开始日期的调班问题
            Boolean startBoolean = shiftIfOverlapReturnMap.get(attFileCheckService.getStartWsOverlapKey(fileBoId, wsId));
            // The start overlap is checked first and returns at once, so a row that overlaps at
            // both ends only gets the start-date tip.
            if (startBoolean != null && startBoolean) {
                //调班提示，开始日期是这天  前一天要上原定的班次，这天起  要上新的
                Date startDate = scheduleDy.getDate("bsed");
                Date fileDate = scheduleDy.getDate("attfileid.startdate");

                // The switch day is never earlier than the file start. If bsed is the 3rd and the
                // file starts on the 10th, the tip names the 9th and the 10th.
                if (startDate.before(fileDate)) {
                    startDate = fileDate;
                }
                // The tip pairs the last day on the old shift with the first day on the new one.
                Date beforeStartDate = HRDateTimeUtils.addDay(startDate, -1L);
                return AttFileKDString.getShiftPeriodOverlapTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(beforeStartDate),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate));
            }

            //判断结束日期的调班问题
            Boolean endBoolean = shiftIfOverlapReturnMap.get(attFileCheckService.getEndWsOverlapKey(fileBoId, wsId));
            if (endBoolean != null && endBoolean) {
                //调班提示，结束日期当天与其后一天的班次发生调整
                Date endDate = scheduleDy.getDate("bsled");
                Date fileDate = scheduleDy.getDate("attfileid.enddate");

                // The end is clamped to the file end the same way. If bsled is the 25th and the
                // file ends on the 20th, the tip names the 20th and the 21st.
                if (endDate.after(fileDate)) {
                    endDate = fileDate;
                }
                Date endDateNext = HRDateTimeUtils.addDay(endDate, 1L);

                return AttFileKDString.getShiftPeriodOverlapTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDateNext));
            }
        }
        // Null means neither end of the row is reported as overlapping.
        return null;
    }

    /**
     * 判断是否为生效的  时间是否重叠
     *
     * @param scheduleDyGroupMap 档案关联的数据
     * @param scheduleDy         当前数据
     * @param pageId             the page id
     * @return string
     */
    public static String checkDateScope(Map<Long, List<DynamicObject>> scheduleDyGroupMap, DynamicObject scheduleDy, String pageId) {

        long attFileId = scheduleDy.getLong("attfileid.id");

        // The group map holds the file's stored rows. If the file has none, nothing can overlap.
        List<DynamicObject> scheduleDyList = scheduleDyGroupMap.get(attFileId);
        if (CollectionUtils.isEmpty(scheduleDyList)) {
            return null;
        }

        // The enum maps the page id to its start and end field names, so one check serves every
        // tab.
        Date beginDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        Date endDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(false, pageId));

        boolean isOverlap = false;
        Date overlapStart = null;
        Date overlapEnd = null;
        for (DynamicObject row : scheduleDyList) {

            boolean iscurrentversion = row.getBoolean("iscurrentversion");
            String busistatus = row.getString("busistatus");
            long boid = row.getLong("boid");

            // A row with the same boid as the row being checked is skipped, so a row never
            // conflicts with its own stored version. Only current-version rows whose busistatus is
            // "1" are compared.
            if (boid != scheduleDy.getLong("boid") && iscurrentversion && "1".equals(busistatus)) {
                Date beginDateRow = row.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
                Date endDateRow = row.getDate(AttFileScheduleEnum.getDateStrByPageId(false, pageId));
                // This is a closed-interval test, so touching days count. A stored row from the
                // 1st to the 10th overlaps a new row from the 10th to the 20th. The loop stops at
                // the first hit, and only that row's range appears in the message.
                if (beginDate.compareTo(endDateRow) <= 0 && endDate.compareTo(beginDateRow) >= 0) {
                    isOverlap = true;
                    overlapStart = beginDateRow;
                    overlapEnd = endDateRow;
                    break;
                }
            }
        }

        // The message shows the stored row's range, not the range that was entered.
        if (isOverlap) {
            return ResManager.loadKDString("日期范围与已生效的数据{0}至{1}重叠。", "AttFileScheduleCheckHelper_3",
                    "wtc-wtp-business", new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(overlapStart),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(overlapEnd)});
        }

        return null;
    }

    /**
     * 校验开始日期和结束日期大小
     *
     * @param scheduleDy the schedule dy
     * @param pageId     the page id
     * @return the string
     */
    public static String checkBeginDateAndEndDate(DynamicObject scheduleDy, String pageId) {
        final String beginDateStr = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
        final String endDateStr = AttFileScheduleEnum.getDateStrByPageId(false, pageId);
        Date endDate = scheduleDy.getDate(endDateStr);
        Date beginDate = scheduleDy.getDate(beginDateStr);

        // A null end date means an open end and passes. Equal begin and end dates also pass,
        // because before is strict.
        if (endDate != null && endDate.before(beginDate)) {
            return ResManager.loadKDString("开始日期不能晚于结束日期。", "AttFileScheduleCheckHelper_1",
                    "wtc-wtp-business", new Object[0]);
        }
        return null;
    }

    /**
     * 校验考勤周期
     *
     * @param scheduleDyMap the schedule dy map
     * @param scheduleDy    the schedule dy
     * @param pageId        the page id
     * @return the string
     */
    public static String checkPeriod(Map<Long, DynamicObject> scheduleDyMap, DynamicObject scheduleDy, String pageId) {

        // The period check applies only to the period page. For any other page it returns null.
        AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(pageId);
        if (!AttFileScheduleEnum.PERIOD.equals(attFileScheduleEnum)) {
            return null;
        }

        Date date = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        // This map is keyed by period id and holds period objects with their attperiodentry
        // collection, not schedule rows.
        Long periodId = WTCDynamicObjectUtils.getBaseDataId(scheduleDy, "period");
        DynamicObject period = scheduleDyMap.get(periodId);

        if (period == null) {
            return ResManager.loadKDString("所选考勤周期不存在，请维护考勤周期或尝试更换考勤周期。", "AttFileScheduleCheckHelper_2",
                    "wtc-wtp-business", new Object[0]);
        }

        // A period that is missing from the map and a period with no entries get the same message.
        DynamicObjectCollection periodEntry = period.getDynamicObjectCollection("attperiodentry");

        if (CollectionUtils.isEmpty(periodEntry)) {
            return ResManager.loadKDString("所选考勤周期不存在，请维护考勤周期或尝试更换考勤周期。", "AttFileScheduleCheckHelper_2",
                    "wtc-wtp-business", new Object[0]);
        }

        //第一条周期的开始日期 按照日期由小到大排序
        List<DynamicObject> list = periodEntry.stream().sorted(Comparator.comparing(en -> en.getDate("begindate")))
                .collect(Collectors.toList());
        // The entries are sorted ascending by begindate. The first one gives the earliest begin,
        // and the last one in that order supplies the latest end used below.
        DynamicObject perioDy = list.get(0);
        Date begindate = perioDy.getDate("begindate");

        //最后一条周期的结束日期
        DynamicObject lastPerioDy = list.get(list.size() - 1);
        Date lastEnddate = lastPerioDy.getDate("enddate");

        if (date.before(begindate)) {
            // preDate is the day before the earliest entry. If entries begin on the 10th and the
            // entered start is the 3rd, the message says the 3rd to the 9th will have no results.
            Date preDate = HRDateTimeUtils.addDay(begindate, -1);

            return String.format(ResManager.loadKDString(
                    "您选择的考勤周期最早开始日期为%1$s。本次输入的开始日期早于%2$s，将导致%3$s至%4$s期间无法生成考勤结果。请先维护考勤周期。", "AttFileScheduleCheckHelper_4",
                    "wtc-wtp-business", new Object[0]),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(begindate),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(begindate),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(date),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(preDate));
        }

        // A start after the last entry's enddate is reported from the entered start onward. A
        // start inside the covered span returns null.
        if (date.after(lastEnddate)) {
            return String.format(ResManager.loadKDString(
                    "所选考勤周期最晚的考勤期间结束日期为%1$s，本次输入的开始日期晚于该日期，会导致%2$s起无法出考勤结果，请先维护考勤周期。"
                    , "AttFileScheduleCheckHelper_5",
                    "wtc-wtp-business", new Object[0]),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(lastEnddate),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(date));
        }
        return null;
    }

    /**
     * 校验冻结日期
     *
     * @param frozeAllInfoMap the froze all info map
     * @param scheduleDy      the schedule dy
     * @param pageId          the page id
     * @return the string
     */
    public static String checkFrozeDate(Map<Long, AttStateInfoBO> frozeAllInfoMap, DynamicObject scheduleDy, String pageId) {
        // Both dates come from the page's own start and end fields.
        Date startDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        Date endDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(false, pageId));

        Long attFileBoId = scheduleDy.getLong("attfileid.id");
        AttStateInfoBO attStateInfoBO = frozeAllInfoMap.get(attFileBoId);
        // A file without frozen-state info is not checked.
        if (attStateInfoBO == null) {
            return null;
        }

        // 冻结日期
        Date frozenStartDate = attStateInfoBO.getFrozenStartDate();
        Date frozenEndDate = attStateInfoBO.getFronzenEnDate();

        // The range counts as frozen only when both bounds are present.
        if (frozenStartDate == null || frozenEndDate == null) {
            return null;

        } else {

            // This uses the same inclusive overlap test as checkDateScope. A row frozen from the
            // 5th to the 8th blocks an edit from the 8th to the 12th, because the 8th is shared.
            if (frozenStartDate.compareTo(endDate) <= 0 && frozenEndDate.compareTo(startDate) >= 0) {
                return String.format(ResManager.loadKDString("已冻结的日期范围内不允许编辑档案信息，已冻结范围：%1$s至%2$S。", "AttFileScheduleCheckHelper_6",
                        "wtc-wtp-business", new Object[0]),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenStartDate),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenEndDate));
            }
        }

        return null;
    }

    /**
     * 校验开始日期必须晚于已锁定至日期
     *
     * @param storageMap the storage map
     * @param scheduleDy the schedule dy
     * @param pageId     the page id
     * @return the string
     */
    public static String checkStorageToDateNoTime(Map<Long, Date> storageMap, DynamicObject scheduleDy, String pageId) {
        Long attFileBoId = scheduleDy.getLong("attfileid.id");
        Date date = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));

        // The map holds each file's locked-until date, keyed by the file's attfileid id.
        Date sealToDate = storageMap.get(attFileBoId);
        if (sealToDate == null || date == null) {
            return null;
        }

        // The start must be strictly after the locked-until date, so a start equal to it is
        // rejected. Rows without a start date, and files without a lock, pass.
        if (!date.after(sealToDate)) {
            return ResManager.loadKDString("开始日期只能晚于该人员的已锁定至{0}。",
                    "AttFileScheduleCheckHelper_7",
                    "wtc-wtp-business",
                    new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(sealToDate)});
        }
        return null;
    }

    /**
     * 校验已锁定至日期，对比新老数据
     *
     * @param scheduleDyMap 老数据 the schedule dy map
     * @param storageMap    the storage map
     * @param scheduleDy    新数据 the schedule dy
     * @param pageId        the page id
     * @return the string
     */
    public static String checkStorageToDate(Map<Long, DynamicObject> scheduleDyMap, Map<Long, Date> storageMap,
                                            DynamicObject scheduleDy, String pageId) {
        // Three cases follow, based on where the stored version of the row lies relative to the
        // locked-until date.
        Long attFileBoId = scheduleDy.getLong("attfileid.id");

        Date sealToDate = storageMap.get(attFileBoId);

        if (sealToDate == null) {
            return null;
        }

        String oldStartDateStr = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
        String oldEndDateStr = AttFileScheduleEnum.getDateStrByPageId(false, pageId);
        // The enum key names the row's main reference field. Its ".id" value from the stored row
        // is later compared with the new row's value.
        String key = Objects.requireNonNull(AttFileScheduleEnum.getAttFileScheduleEnumByPageId(pageId)).getKey();

        //老数据
        DynamicObject oldDy = scheduleDyMap.get(scheduleDy.getLong("id"));
        Date oldStartDate = null;
        Date oldEndDate = null;
        Object oldScheduleKey = null;
        if (oldDy != null) {
            oldStartDate = oldDy.getDate(oldStartDateStr);
            oldEndDate = oldDy.getDate(oldEndDateStr);
            oldScheduleKey = oldDy.getLong(key + ".id");
        }

        //无老数据或老数据开始日期晚于锁定日期时，新数据开始日期必须晚于锁定日期
        if (oldStartDate == null || oldEndDate == null || oldStartDate.compareTo(sealToDate) > 0) {
            Date startDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
            if (startDate.compareTo(sealToDate) <= 0) {
                return ResManager.loadKDString("开始日期只能晚于所选人员的已锁定至{0}。",
                        "AttFileScheduleCheckHelper_8",
                        "wtc-wtp-business",
                        new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(sealToDate)});
            }

            return null;
        }

        //老数据整体在锁定日期之前，不允许编辑
        if (oldEndDate.compareTo(sealToDate) < 0) {
            return ResManager.loadKDString("人员已锁定至{0}，不允许编辑档案信息。",
                    "AttFileScheduleCheckHelper_9",
                    "wtc-wtp-business",
                    new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(sealToDate)});
        }

        //老数据跨越锁定日期，仅允许修改结束日期，且结束日期不能早于锁定日期
        if (oldStartDate.compareTo(sealToDate) <= 0 && oldEndDate.compareTo(sealToDate) >= 0) {
            Date endDate = scheduleDy.getDate(oldEndDateStr);

            Date startDate = scheduleDy.getDate(oldStartDateStr);
            Object scheduleKey = scheduleDy.get(key);
            // The new value may be a DynamicObject reference or a raw id. It is reduced to its
            // primary key so it can be compared with the stored id.
            scheduleKey = (scheduleKey instanceof DynamicObject) ? ((DynamicObject) scheduleKey).getPkValue() : scheduleKey;

            //老的开始日期和新的开始日期必须相等，排班记录值和老的排班记录值必须相等
            if (oldStartDate.compareTo(startDate) != 0 || !HRObjectUtils.equals(oldScheduleKey, scheduleKey)
                    || endDate != null && endDate.compareTo(sealToDate) < 0) {
                return ResManager.loadKDString("人员已锁定至{0}，仅允许编辑结束日期、描述，且结束日期不允许早于已锁定至。",
                        "AttFileScheduleCheckHelper_10",
                        "wtc-wtp-business",
                        new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(sealToDate)});
            }
        }

        return null;
    }

    /**
     * 校验开始日期不能早于档案最早生效日期
     *
     * @param attFileDyMap the att file dy map
     * @param dataEntity   the data entity
     * @param operateOption the operateOption
     * @return the string
     */
    public static String checkStartDate(Map<Long, DynamicObject> attFileDyMap, ExtendedDataEntity dataEntity, OperateOption operateOption) {
        DynamicObject scheduleDy = dataEntity.getDataEntity();
        // The page id here is the entity type name, so the same date field names are used as in
        // the other checks.
        String pageId = scheduleDy.getDataEntityType().getName();

        Date date = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));

        // getFirstBsed throws instead of returning a message when the file id is 0 or the file is
        // not in the map. That aborts the whole operation.
        Date firstBsed = getFirstBsed(attFileDyMap, WTCDynamicObjectUtils.getBaseDataId(scheduleDy, "attfileid"));

        // A missing start date passes. A start on the file's first day also passes, because before
        // is strict.
        if (date != null && date.before(firstBsed)) {
            return ResManager.loadKDString("开始日期不能早于该档案的档案开始日期{0}。", "AttFileScheduleCheckHelper_11",
                    "wtc-wtp-business", new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(firstBsed)});
        }
        return null;
    }

    private static Date getFirstBsed(Map<Long, DynamicObject> attFileDyMap, long attFileId) {
        // One shared message is used for both failure cases below.
        String tips = ResManager.loadKDString("未获取到档案最早生效日期", "AttFileScheduleCheckHelper_12",
                "wtc-wtp-business", new Object[]{});

        // An id of 0 means the row has no file set.
        if (attFileId == 0) {
            throw new KDBizException(tips);
        }

        DynamicObject attFileDy = attFileDyMap.get(attFileId);

        if (attFileDy == null) {
            throw new KDBizException(tips);
        }

        // firstbsed is the file's earliest effective date, as read from the supplied file object.
        return attFileDy.getDate("firstbsed");
    }

    /**
     * 校验该档案是否已设置排班
     *
     * @param scheduleDyGroupMap the schedule dy group map
     * @param scheduleDy         the schedule dy
     * @param pageId             the page id
     * @param checkSelfMap       the check self map
     * @return the string
     */
    public static String checkHaveBeenSet(Map<Long, List<DynamicObject>> scheduleDyGroupMap, DynamicObject scheduleDy, String pageId,
                                          Map<Long, Long> checkSelfMap) {

        // checkSelfMap is shared across calls within one batch and records files that have already
        // passed.
        long attFileBoId = scheduleDy.getLong("attfileid.id");
        List<DynamicObject> scheduleList = scheduleDyGroupMap.get(attFileBoId);
        //本单据刚保存过没有id
        if (checkSelfMap.get(attFileBoId) == null && CollectionUtils.isEmpty(scheduleList)) {
            checkSelfMap.put(attFileBoId, attFileBoId);
            return null;
        }

        // The message names the tab's record type, which is taken from the page id.
        String scheduleName = AttFileScheduleEnum.getScheduleNameByPageId(pageId);
        return String.format(ResManager.loadKDString("该人员已存在%s。", "AttFileScheduleCheckHelper_13",
                "wtc-wtp-business", new Object[0]), scheduleName);
    }


    /**
     * Rows that are not cards always return true. A card row returns true when the group map has
     * any entry for its file, even an empty list.
     */
    public static boolean checkCardExists(Map<Long, List<DynamicObject>> scheduleDyGroupMap, DynamicObject scheduleDy) {
        //只管考勤卡的
        if (scheduleDy.getDynamicObjectType().getName().startsWith(AttFileScheduleEnum.CARD.getPageId())) {
            long attFileId = scheduleDy.getLong("attfileid.id");
            return scheduleDyGroupMap.get(attFileId) != null;
        }
        return true;
    }

    /**
     * 计算档案排班未被覆盖的中断日期区间（精确到天）
     *
     * @param fileScheduleList 待校验的档案排班
     * @param discard          为true时直接返回各排班自身的日期区间
     * @return 排班id对应的中断日期区间
     */
    public Map<Long, List<Tuple<Date, Date>>> checkFileScheduleInterruptDate(List<DynamicObject> fileScheduleList, boolean discard) {
        // Null or empty input gives an immutable empty map.
        if (CollectionUtils.isEmpty(fileScheduleList)) {
            return Collections.emptyMap();
        }

        Map<Long, List<Tuple<Date, Date>>> returnData = Maps.newHashMapWithExpectedSize(fileScheduleList.size());
        // In discard mode, each row maps to its own start and end without any lookup.
        if (discard) {
            for (DynamicObject dynamicObject : fileScheduleList) {
                List<Tuple<Date, Date>> value = Lists.newArrayListWithExpectedSize(1);
                value.add(new Tuple<>(dynamicObject.getDate("startdate"), dynamicObject.getDate("enddate")));
                returnData.put(dynamicObject.getLong("id"), value);
            }
            return returnData;
        }

        //档案id去重
        Set<Long> fileBoIdSet = fileScheduleList.stream()
                .map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfileid")).collect(Collectors.toSet());

        //判断用handler传入的dy还是需要查库
        DynamicObject dynamicObject = fileScheduleList.get(0);
        // The first row decides, for the whole list, whether file dates are already on the rows
        // and which entity type applies. So all rows are expected to have the same shape.
        if (dynamicObject == null) {
            return returnData;
        }
        //传入数据不含档案日期时，查询档案日期
        boolean getFileDate = true;
        Map<Long, DynamicObject> fileBoMap = Maps.newHashMapWithExpectedSize(16);
        // If the first row has no attfileid.startdate, all files are loaded by id. getFileDate
        // then tells the helpers to read file dates from fileBoMap instead of from the rows.
        if (dynamicObject.getDate("attfileid.startdate") == null) {
            fileBoMap = AttFileQueryServiceImpl.getInstance()
                    .queryAttFileByIds("id,startdate,enddate", new ArrayList<>(fileBoIdSet))
                    .stream().collect(Collectors.toMap(d -> d.getLong("id"), Function.identity()));
            getFileDate = false;
        }

        //查询出不是当前页面的 关联的档案的排班-所有的修改校验都需要全量，因为需要找不更新的id
        AttFileScheduleEnum scheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(dynamicObject.getDataEntityType().getExtendName());
        Set<Long> scheduleIdSet = fileScheduleList.stream()
                .map(d -> d.getLong("id")).collect(Collectors.toSet());

        //不查询传入的数据，下面会放入
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setFileBoIdSet(fileBoIdSet);
        attFileScheduleQueryParam.setProperties("id,startdate,enddate,attfileid");
        // Incoming rows are left out of the query by id and added afterwards, so an edited row is
        // counted once, with its new dates.
        attFileScheduleQueryParam.setqFilter(new QFilter("id", "not in", scheduleIdSet));

        List<DynamicObject> existScheduleAllList = kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl.getInstance()
                .queryAttFileScheduleByList(scheduleEnum, attFileScheduleQueryParam);
        //库中数据与传入数据合并为统一结构的动态对象后一起处理
        List<DynamicObject> allSchList = Lists.newArrayListWithExpectedSize(16);
        // Each stored and incoming row is copied into an empty object of the page entity that
        // holds only id, startdate, enddate and the raw attfileid id. This gives both sources the
        // same shape for grouping.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(scheduleEnum.getPageId());

        existScheduleAllList.forEach(d -> addOneSchDy(allSchList, hrBaseServiceHelper, d));
        fileScheduleList.forEach(d -> addOneSchDy(allSchList, hrBaseServiceHelper, d));

        // The rows are grouped by file id, so each file's list holds every other schedule row of
        // that file plus the incoming ones.
        Map<Long, List<DynamicObject>> existScheduleMap = allSchList.stream()
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid"), Collectors.toList()));
        for (DynamicObject currentSchedule : fileScheduleList) {
            // Each incoming row gets its own gap list. A row with no gaps gets no entry.
            setScheduleInterruptDate(returnData, getFileDate, fileBoMap, existScheduleMap, currentSchedule);
        }
        return returnData;
    }

    /**
     * The gaps are computed against the file's sorted row list: before the row (from the file
     * start if it is the first row, otherwise from the previous row's end) and after it (to the
     * next row's start, or to the file end if it is the last row).
     */
    private void setScheduleInterruptDate(Map<Long, List<Tuple<Date, Date>>> returnData, boolean getFileDate, Map<Long, DynamicObject> fileBoMap,
                                          Map<Long, List<DynamicObject>> existScheduleMap, DynamicObject currentSchedule) {
        long fileBoId = WTCDynamicObjectUtils.getBaseDataId(currentSchedule, "attfileid");
        List<DynamicObject> existScheduleList = existScheduleMap.get(fileBoId);

        if (CollectionUtils.isEmpty(existScheduleList)) {
            return;
        }
        // The sort works on the list stored in the shared map, so later rows for the same file see
        // it already sorted. Rows are matched by id below.
        existScheduleList.sort(Comparator.comparing(d -> d.getDate("startdate")));

        for (int i = 0; i < existScheduleList.size(); i++) {
            DynamicObject existSchedule = existScheduleList.get(i);
            //找到当前排班
            if (currentSchedule.getLong("id") == existSchedule.getLong("id")) {
                List<Tuple<Date, Date>> dateList = Lists.newArrayListWithExpectedSize(2);
                //首个
                if (i == 0) {
                    addFileStartTupleDate(getFileDate, fileBoMap, currentSchedule, fileBoId, dateList);
                    //如果也是最后一个
                    if (i == existScheduleList.size() - 1) {
                        addFileEndTupleDate(getFileDate, fileBoMap, currentSchedule, fileBoId, dateList);
                    }

                    // This condition means a following row exists.
                    if (i <= existScheduleList.size() - 2) {
                        addNextSchTupleDate(currentSchedule, existScheduleList, i, dateList);
                    }
                } else {
                    //最后一个
                    if (i == existScheduleList.size() - 1) {
                        addLastSchTupleDate(currentSchedule, existScheduleList, i, dateList);
                        addFileEndTupleDate(getFileDate, fileBoMap, currentSchedule, fileBoId, dateList);
                    } else {
                        addLastSchTupleDate(currentSchedule, existScheduleList, i, dateList);
                        addNextSchTupleDate(currentSchedule, existScheduleList, i, dateList);
                    }
                }
                // The entry is written only when at least one gap was found.
                if (!CollectionUtils.isEmpty(dateList)) {
                    returnData.put(currentSchedule.getLong("id"), dateList);
                }
            }
        }
    }

    /**
     * A gap exists only when the next start is more than one day after this row's end.
     */
    private void addNextSchTupleDate(DynamicObject currentSchedule, List<DynamicObject> existScheduleList, int i, List<Tuple<Date, Date>> dateList) {
        Date endDate = currentSchedule.getDate("enddate");
        DynamicObject nextDy = existScheduleList.get(i + 1);
        Date nextStartDate = nextDy.getDate("startdate");
        //加1天
        Date checkDate = WTCDateUtils.addDays(endDate, 1);
        // If the end is the 10th and the next start is the 11th, there is no gap. If the next
        // start is the 12th, checkDate is the 11th and the gap is the 11th to the 11th.
        if (nextStartDate.after(checkDate)) {
            //当前结束日期后一天至下一排班开始日期前一天
            dateList.add(new Tuple<>(checkDate, WTCDateUtils.addDays(nextStartDate, -1)));
        }
    }

    /**
     * This mirrors addNextSchTupleDate, looking back to the previous row's end. If that end is the
     * 10th and this row starts on the 13th, the gap is the 11th to the 12th.
     */
    private void addLastSchTupleDate(DynamicObject currentSchedule, List<DynamicObject> existScheduleList, int i, List<Tuple<Date, Date>> dateList) {
        Date startDate = currentSchedule.getDate("startdate");
        DynamicObject lastDy = existScheduleList.get(i - 1);
        Date lastEndDate = lastDy.getDate("enddate");
        //加1天
        Date checkDate = WTCDateUtils.addDays(lastEndDate, 1);
        if (startDate.after(checkDate)) {
            //上一排班结束日期后一天至当前开始日期前一天
            dateList.add(new Tuple<>(checkDate, WTCDateUtils.addDays(startDate, -1)));
        }
    }

    private void addOneSchDy(List<DynamicObject> allSchList, HRBaseServiceHelper hrBaseServiceHelper, DynamicObject d) {
        // A fresh object of the page entity, so rows from the database and from the caller end up
        // with the same structure.
        DynamicObject emptyCopyDyObj = hrBaseServiceHelper.generateEmptyDynamicObject();
        emptyCopyDyObj.set("id", d.getLong("id"));
        emptyCopyDyObj.set("startdate", d.getDate("startdate"));
        emptyCopyDyObj.set("enddate", d.getDate("enddate"));
        // Only the raw file id is stored. That is enough for the grouping by attfileid.
        emptyCopyDyObj.set("attfileid", WTCDynamicObjectUtils.getBaseDataId(d, "attfileid"));
        allSchList.add(emptyCopyDyObj);
    }

    /**
     * The file start comes from the row itself or from fileBoMap, depending on getFileDate.
     */
    private void addFileStartTupleDate(boolean getFileDate, Map<Long, DynamicObject> fileBoMap, DynamicObject currentSchedule, long fileBoId, List<Tuple<Date, Date>> dateList) {
        Date startDate = currentSchedule.getDate("startdate");
        Date fileStartDate = null;
        if (getFileDate) {
            fileStartDate = currentSchedule.getDate("attfileid.startdate");
        } else {
            fileStartDate = fileBoMap.get(fileBoId).getDate("startdate");
        }

        // A row starting on the file's first day leaves no leading gap. A file starting on the 1st
        // with a row starting on the 5th gives the 1st to the 4th.
        if (startDate.after(fileStartDate)) {
            dateList.add(new Tuple<>(fileStartDate, WTCDateUtils.addDays(startDate, -1)));
        }
    }

    private void addFileEndTupleDate(boolean getFileDate, Map<Long, DynamicObject> fileBoMap, DynamicObject currentSchedule, long fileBoId, List<Tuple<Date, Date>> dateList) {
        Date endDate = currentSchedule.getDate("enddate");
        Date fileEndDate = null;
        if (getFileDate) {
            fileEndDate = currentSchedule.getDate("attfileid.enddate");
        } else {
            fileEndDate = fileBoMap.get(fileBoId).getDate("enddate");
        }

        // The trailing gap runs from the day after the row's end to the file end, and only when
        // the file ends later than the row.
        if (fileEndDate.after(endDate)) {
            dateList.add(new Tuple<>(WTCDateUtils.addDays(endDate, 1), fileEndDate));
        }
    }

    /**
     * 周期校验
     *
     * @param fileBoIds 档案id
     */
    @Deprecated
    public void attPeriodCheck(Set<Long> fileBoIds) {
        // This follows the same flow as attPeriodSerialCheck, but reports failures by throwing
        // KDBizException instead of returning text.
        if (WTCCollections.isEmpty(fileBoIds)) {
            return;
        }

        // These are the period-page rows of each file, keyed by file id. A file without rows is
        // simply absent.
        Map<Long, List<DynamicObject>> wtpPeriodScheduleMap =
                kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(fileBoIds, AttFileScheduleEnum.PERIOD, false);

        if (WTCCollections.isEmpty(wtpPeriodScheduleMap)) {
            //没有周期直接返回
            return;
        }
        Map<Long, Set<Long>> obtPeriodIdMap = obtPeriodIdMap(wtpPeriodScheduleMap);

        Set<Long> periodIdSet = Sets.newHashSetWithExpectedSize(16);
        obtPeriodIdMap.values().forEach(periodIdSet::addAll);

        Map<Long, String> periodIdCodeNameMap = Maps.newLinkedHashMapWithExpectedSize(16);
        // This call also fills periodIdCodeNameMap with each period's name, which the messages use
        // later.
        Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> timeIntervalMap = loadTimeIntervalDate(periodIdSet, periodIdCodeNameMap);
        List<String> errMsgList = Lists.newArrayList();
        // If not a single entry exists for any requested period, a fixed English message is raised
        // at once, before any per-file check.
        if (WTCCollections.isEmpty(timeIntervalMap)) {
            LOG.warn("根据fileBoIds未查询到考勤期间");
            errMsgList.add("attendance cycle data does not exist ");

            if (WTCCollections.isNotEmpty(errMsgList)) {
                throw new KDBizException(String.join("\n", errMsgList));
            }
        }
        //档案key 周期key
        Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap = new HashMap<>();

        //do check
        doCheck(wtpPeriodScheduleMap, timeIntervalMap, obtPeriodIdMap, errMap);
        // An empty errMap means every file's period rows are covered.
        if (WTCCollections.isEmpty(errMap)) {
            return;
        }

        String errMsg = handleErrMap(errMap, periodIdCodeNameMap, errMsgList);
        // handleErrMap returns the joined messages. A non-empty result is thrown as one exception.
        if (!errMsg.isEmpty()) {
            throw new KDBizException(errMsg);
        }
    }

    /**
     * 周期校验
     *
     * @param fileBoIds 档案id
     */
    public String attPeriodSerialCheck(Set<Long> fileBoIds) {
        // An empty string means the check passed or there was nothing to check. Any other value is
        // newline-joined messages.
        if (WTCCollections.isEmpty(fileBoIds)) {
            return "";
        }

        Map<Long, List<DynamicObject>> wtpPeriodScheduleMap =
                kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(fileBoIds, AttFileScheduleEnum.PERIOD, false);

        if (WTCCollections.isEmpty(wtpPeriodScheduleMap)) {
            //没有周期直接返回
            return "";
        }
        Map<Long, Set<Long>> obtPeriodIdMap = obtPeriodIdMap(wtpPeriodScheduleMap);

        Set<Long> periodIdSet = Sets.newHashSetWithExpectedSize(16);
        obtPeriodIdMap.values().forEach(periodIdSet::addAll);

        Map<Long, String> periodIdCodeNameMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> timeIntervalMap = loadTimeIntervalDate(periodIdSet, periodIdCodeNameMap);
        List<String> errMsgList = Lists.newArrayList();
        // With no period entries at all, the fixed English message is returned at once, without
        // per-file detail.
        if (WTCCollections.isEmpty(timeIntervalMap)) {
            LOG.warn("根据fileBoIds未查询到考勤期间");
            errMsgList.add("attendance cycle data does not exist ");

            if (WTCCollections.isNotEmpty(errMsgList)) {
                return String.join("\n", errMsgList);

            }
        }
        //档案key 周期key
        Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap = new HashMap<>();

        //do check
        doCheck(wtpPeriodScheduleMap, timeIntervalMap, obtPeriodIdMap, errMap);
        if (WTCCollections.isEmpty(errMap)) {
            return "";
        }

        // Each period that has uncovered ranges contributes one line.
        return handleErrMap(errMap, periodIdCodeNameMap, errMsgList);
    }


    /****
     * 将dy转成档案boid集合
     * @param attFileSchDys attFileSchDys
     */
    public Set<Long> getCheckParam(DynamicObject[] attFileSchDys) {
        // The first element's entity name decides how the whole array is read.
        Set<Long> boIdSets = Sets.newHashSetWithExpectedSize(16);

        if (ArrayUtils.isNotEmpty(attFileSchDys)) {
            String name = attFileSchDys[0].getDataEntityType().getName();

            //档案页
            if ("wtp_attfilebase".equals(name) || "wtp_vafilebase".equals(name)){
                //设置了考勤周期的档案
                for (DynamicObject dataEntity : attFileSchDys) {
                    long baseDataId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "period");

                    if (baseDataId != 0L){
                        boIdSets.add(dataEntity.getLong("boid"));
                    }
                }
                return boIdSets;
            } else {
                for (DynamicObject dataEntity : attFileSchDys) {
                    // In all other cases, only rows whose entity name starts with the period page
                    // id contribute, and they contribute their attfileid id.
                    if (dataEntity.getDataEntityType().getName().startsWith(AttFileScheduleEnum.PERIOD.getPageId())){
                        boIdSets.add(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfileid"));
                    }
                }
            }
        }
        return boIdSets;
    }

    private String handleErrMap(Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap, Map<Long, String> periodIdCodeNameMap, List<String> errMsgList) {
        // The file numbers are queried for every file that has errors. On a duplicate boid, the
        // merge keeps the later number.
        Set<Long> errBoIdSets = new HashSet<>(errMap.keySet());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setSetBoIds(errBoIdSets);
        String selectFiles = WTCStringUtils.joinStr(new String[]{
                "boid", ",", "number", ",", "name"
        });
        attFileQueryParam.setProperties(selectFiles);

        List<DynamicObject> attFileBases = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);

        Map<Long, String> boIdNumberMap = attFileBases.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy.getString("number"),(a,b) -> b));

        for (Map.Entry<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> entry : errMap.entrySet()) {
            Long errBoId = entry.getKey();
            Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>> errPeriodMap = entry.getValue();
            // Each period that has a non-empty list adds one line, and it uses only the first
            // recorded range for that period.
            for (Map.Entry<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>> e : errPeriodMap.entrySet()) {
                Long errPeriodId = e.getKey();
                List<kd.wtc.wtbs.common.util.Tuple<Date, Date>> errTupleList = e.getValue();
                if (CollectionUtils.isEmpty(errTupleList)) {
                    continue;
                }
                Date startDate = errTupleList.get(0).getKey();
                Date endDate = errTupleList.get(0).getValue();
                String errBoNumber = boIdNumberMap.get(errBoId);
                String errMgs = getCheckErrMgs(errBoNumber, periodIdCodeNameMap.get(errPeriodId), startDate, endDate);
                // The lines are appended to the caller's list, after anything already in it.
                errMsgList.add(errMgs);
            }
        }

        if (WTCCollections.isNotEmpty(errMsgList)) {
            return String.join("\n", errMsgList);
        }

        return "";
    }

    /**
     * The third argument carries the period name from periodIdCodeNameMap and fills {2}. {0} and
     * {1} are the formatted start and end dates.
     */
    private String getCheckErrMgs(String errBoNumber, String errPeriodId, Date startDate, Date endDate) {
        String errMsgFmt =
                ResManager.loadKDString("考勤档案在{0}至{1}日期范围内，考勤周期“{2}”未生成人员考勤期间数据，将会导致核算报错，请更新考勤周期（错误码：E2001）。", "AttFileWorkScheduleService_02",
                        "wtc-wtp-business", new Object[0]);
        String errMsg = MessageFormat.format(errMsgFmt, WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate), errPeriodId);
        return errMsg;
    }

    /**
     * This builds, per file, the set of period ids its rows reference. A file with an empty row
     * list gets no entry.
     */
    private Map<Long, Set<Long>> obtPeriodIdMap(Map<Long, List<DynamicObject>> wtpPeriodScheduleMap) {
        Map<Long, Set<Long>> periodIdMap = new HashMap<>();

        if (wtpPeriodScheduleMap != null && !wtpPeriodScheduleMap.isEmpty()) {

            for (Map.Entry<Long, List<DynamicObject>> entry : wtpPeriodScheduleMap.entrySet()) {
                Set<Long> periodIdSet = Sets.newHashSetWithExpectedSize(16);

                for (DynamicObject dy : entry.getValue()) {
                    long baseDataId = WTCDynamicObjectUtils.getBaseDataId(dy, "period.id");
                    periodIdSet.add(baseDataId);
                    // The same set is put again on each iteration, so the map ends up holding the
                    // complete set for the file.
                    periodIdMap.put(entry.getKey(), periodIdSet);
                }

            }

        }


        return periodIdMap;
    }

    /**
     * The span of each period runs from its earliest entry begindate to the enddate of the entry
     * that sorts last by begindate. Periods with no entries get no span and no name.
     */
    private Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> loadTimeIntervalDate(Set<Long> periodIdSet, Map<Long, String> periodIdCodeNameMap) {
        Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> mapRes = new HashMap<>();
        HRBaseServiceHelper scheduleHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        // Each entry row carries its master period's id, number and name, so a single query serves
        // both the spans and the names.
        DynamicObject[] masterList = scheduleHelper.queryOriginalArray("masterid.id , begindate , enddate , masterid.number , masterid.name "
                , new QFilter[]{
                new QFilter("masterid", "in", periodIdSet)
        });

        if (masterList == null || masterList.length == 0) {
            return mapRes;
        }

        Map<Long, List<DynamicObject>> periodDyMap = Arrays.stream(masterList).collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "masterid.id")));

        for (Map.Entry<Long, List<DynamicObject>> entries : periodDyMap.entrySet()) {
            List<DynamicObject> value = entries.getValue();
            if (kd.bos.util.CollectionUtils.isNotEmpty(value)) {
                value.sort(Comparator.comparing(d -> d.getDate("begindate")));
                DynamicObject dy0 = value.get(0);
                DynamicObject dyH = value.get(value.size() - 1);

                if (dy0 != null && dyH != null) {
                    String name = dy0.getString("masterid.name");
                    // The name recorded here is the one shown in the error messages.
                    periodIdCodeNameMap.put(entries.getKey(), name);
                    mapRes.put(entries.getKey(), new kd.wtc.wtbs.common.util.Tuple<>(dy0.getDate("begindate"), dyH.getDate("enddate")));
                }
            }
        }

        return mapRes;
    }

    /**
     * Each file's rows are sorted by bsed. Every row except the last must lie fully within its
     * period's span. The last row only needs its start inside the span, so an open or later end is
     * allowed.
     */
    private boolean doCheck(Map<Long, List<DynamicObject>> wtpPeriodScheduleMap,
                            Map<Long, kd.wtc.wtbs.common.util.Tuple<Date, Date>> timeIntervalMap,
                            Map<Long, Set<Long>> obtPeriodIdMap,
                            Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap) {
        boolean isTrue = true;
        for (Map.Entry<Long, List<DynamicObject>> entry : wtpPeriodScheduleMap.entrySet()) {
            Long attFileBaseId = entry.getKey();

            List<DynamicObject> periodList = entry.getValue();
            if (kd.bos.util.CollectionUtils.isEmpty(periodList)) {
                continue;
            }
            Set<Long> periodSets = obtPeriodIdMap.get(attFileBaseId);

            // The sort changes the list held in wtpPeriodScheduleMap.
            periodList.sort(Comparator.comparing(d -> d.getDate("bsed")));
            int h = periodList.size() - 1;
            DynamicObject lastDy = periodList.get(h);
            // newPeriodList holds indexes 0 to h-1, so a file with a single row skips the loop and
            // goes straight to the last-row check.
            List<DynamicObject> newPeriodList = IntStream.range(0, h).mapToObj(periodList::get).collect(Collectors.toCollection(() -> Lists.newArrayListWithExpectedSize(16)));

            //除最后一条外的周期
            if (kd.bos.util.CollectionUtils.isNotEmpty(newPeriodList)) {

                for (DynamicObject periodObj : newPeriodList) {
                    Long periodId = WTCDynamicObjectUtils.getBaseDataId(periodObj, "period.id");

                    // periodSets was built from these same rows, so it holds every period id they
                    // reference.
                    if (!periodSets.contains(periodId)) {
                        continue;
                    }

                    if (!checks(attFileBaseId, periodId, periodObj, timeIntervalMap.get(periodId), errMap)) {
                        isTrue = false;
                    }
                }
            }
            //唯一周期/最后一条数据
            Long periodId = WTCDynamicObjectUtils.getBaseDataId(lastDy, "period.id");
            if (!periodSets.contains(periodId)) {
                continue;
            }

            // Unlike the other rows, the last row is judged only by its start.
            if (!this.checkLastInterval(attFileBaseId, periodId, lastDy, timeIntervalMap.get(periodId), errMap)) {
                isTrue = false;
            }
        }
        return isTrue;
    }

    private boolean checkLastInterval(Long attFileBaseId, Long periodId, DynamicObject lastDy, kd.wtc.wtbs.common.util.Tuple<Date, Date> dateDateTuple,
                                      Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap) {
        Date periodStart = lastDy.getDate("bsed");
        Date periodEdn = lastDy.getDate("bsled");
        Date intervalStart = dateDateTuple.getKey();
        Date intervalEnd = dateDateTuple.getValue();

        // The start must fall inside the span, with both bounds inclusive. With a span from the
        // 1st to the 31st, a start on the 31st passes and a start on the 1st of the next month
        // fails.
        if (periodStart.getTime() >= intervalStart.getTime() && periodStart.getTime() <= intervalEnd.getTime()) {
            return true;
        }

        // 开始日期不在考勤期间范围内，整段记为错误
        kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple = new kd.wtc.wtbs.common.util.Tuple<>(periodStart, periodEdn);
        // On failure, the row's whole range from bsed to bsled is recorded.
        this.fillErrMap(attFileBaseId, periodId, dateTuple, errMap);

        return false;
    }


    /**
     * 校验周期区间是否被考勤期间覆盖，未覆盖的部分记入errMap
     *
     * @return errMap为空时返回true
     */
    private boolean checks(Long attFileBaseId, Long periodId, DynamicObject periodObj, kd.wtc.wtbs.common.util.Tuple<Date, Date> dateDateTuple, Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap) {
        // The result is computed from the shared errMap, so it is false once any earlier row or
        // file has recorded a range, not only this row.
        Date periodStart = periodObj.getDate("bsed");
        Date periodEdn = periodObj.getDate("bsled");
        Date intervalStart = dateDateTuple.getKey();
        Date intervalEnd = dateDateTuple.getValue();

        // When the row and the span overlap, only the uncovered edges are recorded. For a row from
        // the 1st to the 31st and a span from the 5th to the 20th, the recorded ranges are the 1st
        // to the 4th and the 21st to the 31st.
        if (intervalEnd.getTime() >= periodStart.getTime() && intervalStart.getTime() <= periodEdn.getTime()) {
            // If the span starts on the row's first day, the range runs from that day to the day
            // before it. fillErrMap then drops it because it is reversed.
            if (intervalStart.getTime() >= periodStart.getTime()) {
                // 周期开始至考勤期间开始前一天未覆盖
                kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple = new kd.wtc.wtbs.common.util.Tuple<>(periodStart, WTCDateUtils.add(intervalStart, Calendar.DATE, -1));
                this.fillErrMap(attFileBaseId, periodId, dateTuple, errMap);
            }

            // The same happens at the end: a span ending on the row's last day gives a reversed
            // range, which is discarded.
            if (intervalEnd.getTime() <= periodEdn.getTime()) {
                // 考勤期间结束后一天至周期结束未覆盖
                kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple = new kd.wtc.wtbs.common.util.Tuple<>(WTCDateUtils.add(intervalEnd, Calendar.DATE, 1), periodEdn);
                this.fillErrMap(attFileBaseId, periodId, dateTuple, errMap);
            }
        } else {
            // 无交集，整段记为错误
            kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple = new kd.wtc.wtbs.common.util.Tuple<>(periodStart, periodEdn);
            // With no overlap at all, the row's full range is uncovered.
            this.fillErrMap(attFileBaseId, periodId, dateTuple, errMap);
        }

        return MapUtils.isEmpty(errMap);
    }

    private void fillErrMap(Long attFileBaseId, Long periodId, kd.wtc.wtbs.common.util.Tuple<Date, Date> dateTuple, Map<Long, Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>>> errMap) {
        // A null tuple adds nothing.
        if (Objects.isNull(dateTuple)) {
            return;
        }
        // Reversed ranges, which the edge cases in checks produce, are dropped. A range with a
        // null bound is kept.
        if (Objects.nonNull(dateTuple.getKey()) && Objects.nonNull(dateTuple.getValue())
                && dateTuple.getKey().getTime() > dateTuple.getValue().getTime()) {
            return;
        }
        // The nested map is created as needed, keyed by file, then by period. Ranges are appended
        // in the order they are found, and handleErrMap reports only the first.
        if (errMap.containsKey(attFileBaseId)) {
            Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>> periodTupleListMap = errMap.get(attFileBaseId);
            if (periodTupleListMap.containsKey(periodId)) {
                List<kd.wtc.wtbs.common.util.Tuple<Date, Date>> tuples = periodTupleListMap.get(periodId);
                tuples.add(dateTuple);
                periodTupleListMap.put(periodId, tuples);
            } else {
                List<kd.wtc.wtbs.common.util.Tuple<Date, Date>> tuples = Lists.newArrayListWithCapacity(16);
                tuples.add(dateTuple);
                periodTupleListMap.put(periodId, tuples);
            }
        } else {
            Map<Long, List<kd.wtc.wtbs.common.util.Tuple<Date, Date>>> periodTupleListMap = Maps.newHashMapWithExpectedSize(16);
            List<kd.wtc.wtbs.common.util.Tuple<Date, Date>> tuples = Lists.newArrayListWithCapacity(16);
            tuples.add(dateTuple);
            periodTupleListMap.put(periodId, tuples);
            errMap.put(attFileBaseId, periodTupleListMap);
        }
    }
}
