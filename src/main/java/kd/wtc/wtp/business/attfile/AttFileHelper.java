/*
 * Static helpers for attendance-file form plugins, validators and import/export handlers: UI field
 * rules (mandatory card, time zone from shift, org-scoped F7 lists), version permission checks,
 * card-number validation, permission QFilters, schedule import/export fixes and the discard
 * confirmation flow. The permission check sorts each file's visible versions and merges touching
 * date ranges. It then requires every requested range to sit inside one merged range. Card
 * validation runs in two steps: a pass over the submitted rows, then a database pass that compares
 * the person behind each card with the persons of the stored schedules using that card. Most
 * lookups go through AttFileQueryParam and AttFileQueryServiceImpl. The only mutable static state
 * is the lazily filled set behind getAuthEmpGroupType.
 */
package kd.wtc.wtp.business.attfile;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.domain.model.newhismodel.api.revise.HisReviseRecordReturnParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.business.web.DataBaseValidatorService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.bill.OpenBillListParam;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.predata.hbss.PreDataBizType;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.utils.ViewUtils;
import kd.wtc.wtp.common.constants.AttFileConstants;
import kd.wtc.wtp.common.constants.MuTableTuple;
import kd.wtc.wtp.common.enums.FileCheckBusDataEnum;
import kd.wtc.wtp.common.enums.FileGroupEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

public class AttFileHelper implements AttFileConstants {
    /**
     * Private constructor, so the class is reached only through its static members.
     */
    private AttFileHelper() {
    }
    private static final Log LOGGER = LogFactory.getLog(AttFileHelper.class);
    /**
     * 允许引用全员权限的员工组类型id集合
     */
    private static final Set<Long> AUTH_EMP_GROUP_TYPE_IDS = Sets.newHashSetWithExpectedSize(16);

    /**
     * 功能描述: 获取 允许引用全员权限的员工组类型id集合
     */
    public static synchronized Set<Long> getAuthEmpGroupType() {
        // The emptiness check makes the fill happen once: the first call adds the preset
        // business-type id and later calls return the set unchanged. The method is synchronized so
        // that two first calls cannot both run the check at the same time.
        if (AUTH_EMP_GROUP_TYPE_IDS.isEmpty()) {
            AUTH_EMP_GROUP_TYPE_IDS.add(PreDataBizType.PD_104010L);
        }
        return AUTH_EMP_GROUP_TYPE_IDS;
    }

    /**
     * 功能描述: 员工组过滤项中移除业务类型不属于全员权限类型的员工组
     */
    public static void empGroupFilterContainer(FilterContainerInitArgs args, String empGroupFieldName) {
        // Walks every common filter column. Each column whose field name matches is pruned, and
        // the employee-group query runs again for each match.
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            if (empGroupFieldName.equals(fieldName)) {
                // Casts on the assumption that the employee-group column is a
                // CommonBaseDataFilterColumn. The combo list it returns is changed in place by
                // removeIf below, and that change is what the filter panel shows.
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) commonFilterColumn).getComboItems();
                HRBaseServiceHelper empGroupServiceHelper = new HRBaseServiceHelper("hbss_empgroup");
                // Loads the ids of the employee groups whose bussinessfield is outside the allowed
                // business types. Only these groups are removed; the others stay selectable.
                DynamicObject[] empGroupDys = empGroupServiceHelper.queryOriginalArray("id", new QFilter[]{
                        new QFilter("bussinessfield", "not in", getAuthEmpGroupType())});
                if (empGroupDys != null && empGroupDys.length > 0) {
                    // Ids are turned into strings because ComboItem values are strings. For
                    // example, group id 1001 becomes "1001" and removes the item whose value is
                    // "1001".
                    Set<String> empGroupIds = Arrays.stream(empGroupDys).map(emp -> String.valueOf(emp.getLong("id"))).collect(Collectors.toSet());
                    comboItems.removeIf(next -> empGroupIds.contains(next.getValue()));
                }
            }
        }
    }

    /**
     * 根据员工所在的部门ID获取该部门负责人
     */
    public static Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depId) {
        // Pure delegation to the HRPIM service singleton, keyed by the department ids passed in.
        return HRPIMServiceImpl.getInstance().getDirectSuperiorByDepempId(depId);
    }

    /**
     * 根据组织获取组织负责人
     */
    public static List<Map<String, Object>> getMainChargeByOrg(List<Long> adminOrgId) {
        // Pure delegation to the HRPIM service singleton for the given administrative org ids.
        return HRPIMServiceImpl.getInstance().getMainChargeByOrg(adminOrgId);
    }

    /**
     * 功能描述: 行政组织与附属行政组织不一致时 ismanaged 置为 true，否则为 false
     */
    public static void setIsManaged(String name, IDataModel model) {
        // Reacts only to changes of the two org fields; any other field name leaves ismanaged
        // untouched.
        if ("adminorg".equals(name) || "affiliateadminorg".equals(name)) {
            DynamicObject entity = model.getDataEntity();
            Long adminOrgId = entity.getLong("adminorg.id");
            Long affiliateAdminOrgId = entity.getLong("affiliateadminorg.id");
            // Compares the two org ids by value. For example, adminorg 10 with affiliateadminorg
            // 10 gives false, and 10 with 20 gives true.
            model.setValue("ismanaged", !affiliateAdminOrgId.equals(adminOrgId));
        }
    }

    /**
     * 卡号字段是否为必录：
     * 1.用户为非免打卡类型时，卡号字段必录；
     * 2.用户为免打卡类型时，卡号字段非必录。
     */
    public static void setCardIsMustInput(IDataModel model, IFormView view) {
        Control control = view.getControl("mode");
        // Runs only on forms that have a mode control. The mode value itself is read from the data
        // entity, not from the control.
        if (control != null) {
            String mode = model.getDataEntity().getString("mode");
            TextEdit card = (TextEdit) view.getControl("card");
            if (card != null) {
                // Unlike getCardIsMustInput, an empty mode makes the card mandatory here, because
                // only a mode equal to the no-card code clears the flag.
                card.setMustInput(!AttModeEnum.NO_CARD.getCode().equals(mode));
            }
            // The card field is refreshed whenever the mode control exists, even when no card
            // control was found.
            view.updateView("card");
        }
    }

    /**
     * 卡号字段是否必录：
     * 1.考勤方式为空时，卡号字段非必录；
     * 2.用户为非免打卡类型时，卡号字段必录；
     * 3.用户为免打卡类型时，卡号字段非必录。
     */
    public static boolean getCardIsMustInput(String mode) {
        // An empty mode means nothing has been chosen yet, so the card stays optional.
        // checkCardHelper relies on this result to fill its cardMustInput map.
        if (HRStringUtils.isEmpty(mode)) {
            return false;
        }
        // For example, a mode equal to AttModeEnum.NO_CARD's code gives false; any other non-empty
        // mode gives true.
        return !AttModeEnum.NO_CARD.getCode().equals(mode);
    }

    /**
     * 功能描述: 选择班次 带出 考勤时区
     */
    public static void setTimeZoneByWs(String name, IDataModel model) {
        if ("ws".equals(name)) {
            DynamicObject worksch = model.getDataEntity().getDynamicObject("ws");
            DynamicObject timeZone = model.getDataEntity().getDynamicObject("tz");
            // Fills tz only when a shift is chosen and tz is still empty, so a time zone the user
            // picked is never overwritten. Clearing the shift does not clear tz.
            if (!HRObjectUtils.isEmpty(worksch) && HRObjectUtils.isEmpty(timeZone)) {
                model.setValue("tz", worksch.getDynamicObject("timezoneid"));
            }
        }
    }

    /**
     * Registers one before-F7 listener on every plan field named by an AttFilePlanEnum sign that
     * exists on the form, and then on period and ws.
     */
    public static void addFileEntrySelectListener(IFormView view, BeforeF7SelectListener selectListener) {
        for (AttFilePlanEnum value : AttFilePlanEnum.values()) {
            String sign = value.getSign();
            BasedataEdit planBaseDataEdit = (BasedataEdit) view.getControl(sign);
            if (planBaseDataEdit != null) {
                planBaseDataEdit.addBeforeF7SelectListener(selectListener);
            }
        }
        // Unlike the plan fields, period and ws are used without a null check, so the form must
        // contain both controls.
        BasedataEdit periodBaseDataEdit = (BasedataEdit) view.getControl("period");
        periodBaseDataEdit.addBeforeF7SelectListener(selectListener);
        BasedataEdit wsBaseDataEdit = (BasedataEdit) view.getControl("ws");
        wsBaseDataEdit.addBeforeF7SelectListener(selectListener);
    }

    /**
     * 档案配置方案等F7按考勤管理组织过滤，未选择考勤管理组织时提示并取消选择
     */
    public static void setEntryF7QFilter(BeforeF7SelectEvent event, String key, IFormView view, DynamicObject entity) {
        // These keys are the F7 fields whose lists depend on the attendance management org. Any
        // other key leaves the event untouched.
        switch (key) {
            case "vp":
            case "tp":
            case "otp":
            case "ex":
            case "ad":
            case "idp":
            case "mhs":
            case "att":
            case "cp":
            case "fm":
            case "period":
            case "ws":
            case "atttag":
            case "qt":
            case "swshift":
                DynamicObject org = entity.getDynamicObject("org");
                // Without an org there is nothing to scope the list by. The error is shown and the
                // event is cancelled, so the selection list does not open.
                if (HRObjectUtils.isEmpty(org)) {
                    view.showErrorNotification(ResManager.loadKDString("请先选择“考勤管理组织”。", "AttFileHelper_0", "wtc-wtp-business", new Object[0]));
                    event.setCancel(true);
                    return;
                }
                // Assumes the F7 opens a list form. Setting the use-org id scopes the list to the
                // chosen org.
                ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
                showParameter.setUseOrgId(org.getLong("id"));
                break;
            default:
                break;
        }
    }

    /**
     * Returns a map from file boid to an error message for every entity whose date range is not
     * covered by the file versions the user can see; the map is empty when all pass. Type 0 treats
     * dataEntities as file versions and reloads their versions with permission checks. Any other
     * type treats them as schedule rows that point to a file through attfileid, and uses the
     * caller's attFileList.
     */
    public static Map<Long, String> checkAttFileVersionAuth(DynamicObject[] dataEntities, List<DynamicObject> attFileList,
                                                            int type, boolean ifSchImport) {
        Map<Long, String> fileBoIdCheckAuthMsg = Maps.newHashMapWithExpectedSize(16);
        if (dataEntities != null && dataEntities.length > 0) {
            Set<Long> fileBoIdSet;
            Map<Long, List<DynamicObject>> boIdEntityMap;
            // In the type 0 branch the attFileList argument is ignored and replaced by an
            // auth-checked query for non-current versions of the same boids.
            if (type == 0) {
                fileBoIdSet = Arrays.stream(dataEntities).map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
                attFileList = getAttFileByFileBoId(fileBoIdSet, true);
                boIdEntityMap = Arrays.stream(dataEntities).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
            } else {
                // Keeps only rows whose iscurrentversion is false, matching the type 0 query,
                // which also asks for non-current rows.
                attFileList = attFileList.stream().filter(dy
                        -> !dy.getBoolean("iscurrentversion")
                ).collect(Collectors.toList());
                fileBoIdSet = Arrays.stream(dataEntities)
                        .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid"))
                        .collect(Collectors.toSet());
                boIdEntityMap = Arrays.stream(dataEntities)
                        .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")));
            }
            // Versions are grouped by boid so that each file's visible ranges are merged
            // separately.
            Map<Long, List<DynamicObject>> boIdFileListMap = attFileList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
            fileBoIdSet.forEach(fileBoId -> {
                List<DynamicObject> fileList = boIdFileListMap.get(fileBoId);
                if (WTCCollections.isNotEmpty(fileList)) {
                    // Sorts in place by bsed, oldest first. mergeDateRangeList joins only
                    // neighbouring ranges, and getFileBoIdDateRange later takes get(0) of this
                    // same list as the earliest version.
                    sortAttFileList(fileList, "bsed", false);
                    List<MuTableTuple<Date, Date>> dateRangeList = fileList.stream()
                            .map(dy -> new MuTableTuple<>(dy.getDate("bsed"), dy.getDate("bsled")))
                            .collect(Collectors.toList());
                    // Example with day numbers: [1–31], [32–59], [70–max] merge to [1–59] and
                    // [70–max]. A requested range of 40–50 then passes, while 50–65 fails because
                    // it falls into the gap.
                    mergeDateRangeList(dateRangeList);
                    // Holds only this boid's merged ranges. getFileBoIdDateRange returns the same
                    // boid for every entity in the group, so the lookup at the check finds this
                    // list.
                    Map<Long, List<MuTableTuple<Date, Date>>> fileBoIdDateRangeListMap = Maps.newHashMapWithExpectedSize(boIdFileListMap.size());
                    fileBoIdDateRangeListMap.put(fileBoId, dateRangeList);
                    if (WTCCollections.isNotEmpty(fileBoIdDateRangeListMap)) {
                        // The get cannot miss, because fileBoIdSet and boIdEntityMap were built
                        // from the same entities with the same key.
                        boIdEntityMap.get(fileBoId).forEach(dy -> {
                            Tuple<Long, Tuple<Date, Date>> fileBoIdDateRange = getFileBoIdDateRange(type, dy, ifSchImport, boIdFileListMap);
                            if (fileBoIdDateRange != null) {
                                // A failure means no single merged range contains the whole
                                // requested range. Each failing entity overwrites the message for
                                // its boid, so the last failure wins.
                                if (!checkIfHaveAuth(fileBoIdDateRangeListMap.get(fileBoIdDateRange.getKey()),
                                        fileBoIdDateRange.getValue().getKey(), fileBoIdDateRange.getValue().getValue())) {
                                    setFileVersionCheckErrMsg(fileBoIdCheckAuthMsg, fileBoIdDateRange.getKey(),
                                            fileBoIdDateRange.getValue().getKey(), fileBoIdDateRange.getValue().getValue());
                                }
                            }
                        });
                    }
                } else {
                    // None of this file's versions is visible, so a generic message without dates
                    // is recorded for the boid.
                    setFileCheckErrMsg(fileBoIdCheckAuthMsg, fileBoId);
                }
            });
        }
        return fileBoIdCheckAuthMsg;
    }

    private static void setFileVersionCheckErrMsg(Map<Long, String> fileBoIdCheckAuthMsg, Long fileBoId, Date startDate, Date endDate) {
        // Both dates are formatted with the system time zone and the user's date format before
        // being put into the message.
        fileBoIdCheckAuthMsg.put(fileBoId, AttFileKDString.getNonAttFileVersionDateRangeAuth(new Object[]{
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate)}));
    }

    private static void setFileCheckErrMsg(Map<Long, String> fileBoIdCheckAuthMsg, Long fileBoId) {
        fileBoIdCheckAuthMsg.put(fileBoId, AttFileKDString.getNonAttFileAnyVersionDateRangeAuth());
    }

    private static Tuple<Long, Tuple<Date, Date>> getFileBoIdDateRange(int type, DynamicObject dy, boolean ifSchImport, Map<Long, List<DynamicObject>> boIdFileListMap) {
        // For versions, an open end (null bsled) becomes the history model's maximum end date so
        // the range can be compared.
        if (type == 0) {
            return new Tuple<>(dy.getLong("boid"),
                    new Tuple<>(dy.getDate("bsed"), dy.getDate("bsled") == null ? WTCHisServiceHelper.getMaxEndDate() : dy.getDate("bsled")));
        } else {
            // The schedule type comes from the entity name with any "_dg" suffix removed. An
            // unknown name yields null, and the caller skips that entity.
            AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(dy.getDataEntityType().getName().replace("_dg", ""));
            if (attFileScheduleEnum != null) {
                long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid");
                if (attFileScheduleEnum.isTimeHis()) {
                    // Uses the first version in the list, which the caller has already sorted by
                    // bsed, so this is the file's earliest visible version.
                    Date fileStartDate = boIdFileListMap.get(fileBoId).get(0).getDate("startdate");
                    // On schedule import an empty bsed defaults to that file start date; outside
                    // import, a null bsed is passed on unchanged.
                    Date scheduleStartDate = ifSchImport && dy.getDate("bsed") == null ? fileStartDate : dy.getDate("bsed");
                    Date scheduleEndDate = dy.getDate("bsled") == null ? WTCHisServiceHelper.getMaxEndDate() : dy.getDate("bsled");
                    return new Tuple<>(fileBoId, new Tuple<>(scheduleStartDate, scheduleEndDate));
                } else {
                    // Schedules that are not time-history use startdate and enddate instead of
                    // bsed and bsled, with the same max-date rule for an open end.
                    return new Tuple<>(fileBoId,
                            new Tuple<>(dy.getDate("startdate"), dy.getDate("enddate") == null ? WTCHisServiceHelper.getMaxEndDate() : dy.getDate("enddate")));
                }
            }
        }
        return null;
    }

    private static boolean checkIfHaveAuth(List<MuTableTuple<Date, Date>> dateRangeList, Date beginDate, Date endDate) {
        // Both bounds are inclusive and compared by milliseconds. For example, the range [1–59]
        // contains 1–59 but not 1–60. beginDate and endDate must be non-null.
        for (MuTableTuple<Date, Date> dateRange : dateRangeList) {
            if (beginDate.getTime() >= dateRange.getKey().getTime() &&
                    endDate.getTime() <= dateRange.getValue().getTime()) {
                return true;
            }
        }
        return false;
    }

    private static void mergeDateRangeList(List<MuTableTuple<Date, Date>> dateRangeList) {
        if (WTCCollections.isNotEmpty(dateRangeList)) {
            // Walks from the end so that a chain of ranges collapses step by step. With [1–10],
            // [11–20], [21–30], index 1 first absorbs [21–30], then index 0 absorbs the result and
            // becomes [1–30].
            for (int i = dateRangeList.size() - 1; i >= 0; i--) {
                MuTableTuple<Date, Date> dateRange = dateRangeList.get(i);
                if (i < dateRangeList.size() - 1) {
                    MuTableTuple<Date, Date> afterDateRange = dateRangeList.get(i + 1);
                    // Two ranges join only when the next start is exactly one day after this end,
                    // to the millisecond. Both dates must therefore carry the same time of day,
                    // and overlapping ranges are not joined.
                    if (WTCDateUtils.addDays(dateRange.getValue(), 1).getTime() == afterDateRange.getKey().getTime()) {
                        dateRangeList.remove(afterDateRange);
                        dateRange.setValue(afterDateRange.getValue());
                    }
                }
            }
        }
    }

    /**
     * 考勤管理组织员工和签卡记录\请假申请单\出差申请单\加班申请单\补签申请单\调班申请单数据的约束性
     */
    public static String callIfHasBusinessData(DynamicObject dataEntity, long attTagId) {
        // 仅特定考勤标签需要校验业务数据
        boolean needCheck = needCheckBillBusinessData(attTagId);
        // Returns an empty string, not null, so callers can test the result with an emptiness
        // check.
        if (!needCheck) {
            return "";
        }
        Date bsed = dataEntity.getDate("bsed");
        Long boId = dataEntity.getLong("boid");
        // Looks for business data of this boid from bsed up to the maximum end date. isSumBatch
        // true folds batch-vacation counts into vaBillData; for example, vaBillData 2 and
        // batchVaBillData 1 give vaBillData 3.
        Map<String, Integer> checkMap = AttFileHelper.getCheckMap(AttFileCheckService.getInstance().getStopAttCheckDataMap(Collections.singletonList(boId),
                false, bsed, WTCHisServiceHelper.getMaxEndDate()), true);

        if (WTCCollections.isEmpty(checkMap)) {
            return "";
        }
        String businessData = null;
        // The separator comes from the resource file, so the joined list follows the user's
        // language.
        String punctuation = ResManager.loadKDString("、", "AttFileHelper_17", "wtc-wtp-business", new Object[0]);
        // The parts are appended in a fixed order: sign card, vacation, business trip, overtime,
        // supplement, shift adjustment. For example, signCardData 1 and otBillData 2 give the
        // sign-card text, the separator, then the overtime text.
        if (checkMap.containsKey("signCardData") && (checkMap.get("signCardData") > 0)) {
            businessData = ResManager.loadKDString("原始卡", "AttFileHelper_23", "wtc-wtp-business", new Object[0]);
        }
        if (checkMap.containsKey("vaBillData") && checkMap.get("vaBillData") > 0) {
            String vaStr = ResManager.loadKDString("休假单", "AttFileHelper_14", "wtc-wtp-business", new Object[0]);
            if (WTCStringUtils.isNotEmpty(businessData)) {
                businessData = businessData + punctuation + vaStr;
            } else {
                businessData = vaStr;
            }
        }
        if (checkMap.containsKey("tpBillData") && checkMap.get("tpBillData") > 0) {
            String btStr = ResManager.loadKDString("{0}单", "AttFileHelper_15", "wtc-wtp-business", BillTypeEnum.EVECTIONBILL.getBillName());
            if (WTCStringUtils.isNotEmpty(businessData)) {
                businessData = businessData + punctuation + btStr;
            } else {
                businessData = btStr;
            }
        }
        if (checkMap.containsKey("otBillData") && checkMap.get("otBillData") > 0) {
            String otStr = ResManager.loadKDString("加班单", "AttFileHelper_16", "wtc-wtp-business", new Object[0]);
            if (WTCStringUtils.isNotEmpty(businessData)) {
                businessData = businessData + punctuation + otStr;
            } else {
                businessData = otStr;
            }
        }
        if (checkMap.containsKey("supBillData") && checkMap.get("supBillData") > 0) {
            String otStr = ResManager.loadKDString("补签单", "AttFileHelper_24", "wtc-wtp-business", new Object[0]);
            if (WTCStringUtils.isNotEmpty(businessData)) {
                businessData = businessData + punctuation + otStr;
            } else {
                businessData = otStr;
            }
        }
        if (checkMap.containsKey("swsBillData") && checkMap.get("swsBillData") > 0) {
            String otStr = ResManager.loadKDString("调班单", "AttFileHelper_25", "wtc-wtp-business", new Object[0]);
            if (WTCStringUtils.isNotEmpty(businessData)) {
                businessData = businessData + punctuation + otStr;
            } else {
                businessData = otStr;
            }
        }
        if (WTCStringUtils.isNotEmpty(businessData)) {
            String bsedStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsed);
            // The message names the stop date, formatted by system time zone and user format,
            // followed by the joined list of data types.
            return ResManager.loadKDString("该员工自{0}停止考勤后仍存在{1}，导致信息异常。", "AttFileHelper_12", "wtc-wtp-business", bsedStr, businessData);
        }
        return "";
    }

    private static boolean needCheckBillBusinessData(long baseDataId) {
        // The leave tag always requires the check.
        if (PreDataAttend.PD_LEAVE == baseDataId) {
            return true;
        } else if (PreDataAttend.PD_SHIFT == baseDataId) {
            // For the shift tag the check depends on the cached wtp app parameter attfilecheck,
            // which is expected to hold a Boolean. Every other tag, and a missing parameter, skips
            // the check.
            Object attFileCheck = SystemParamQueryUtil.loadAppParameterFromCache("attfilecheck", "wtp");
            if (attFileCheck != null) {
                return (Boolean) attFileCheck;
            }
        }
        return false;
    }

    /**
     * 功能描述: 重置日属性多表的查询条件，bsed 条件替换为 id >= 0，并按其日期范围生成日期过滤条件
     */
    public static QFilter resetDateQFilter(String startDateStr, String endDateStr, Iterator<QFilter> iterator, QFilter dateQFilter, QFilter qFilter) {
        Date startTime = null;
        Date endTime = null;
        // Collects the nested filters together with the root filter so that a bsed condition at
        // any depth is found.
        List<QFilter> qFilterList = qFilter.getNests(true).stream().map(QFilter.QFilterNest::getFilter).collect(Collectors.toList());
        qFilterList.add(qFilter);
        for (QFilter filter : qFilterList) {
            if ("bsed".equals(filter.getProperty())) {
                Object value1 = filter.getValue();
                if (value1 instanceof Date) {
                    Date date = (Date) value1;
                    // The first bsed date becomes the start. A later, smaller date moves the old
                    // start into the end; any other later date becomes the end. For example, bsed
                    // >= day 10 and bsed <= day 20 give start 10 and end 20.
                    if (startTime == null) {
                        startTime = (Date) value1;
                    } else if (startTime.compareTo(date) > 0) {
                        endTime = startTime;
                        startTime = date;
                    } else {
                        endTime = date;
                    }
                }
                // Rewrites the condition in place to id >= 0, which any stored row passes. The
                // caller's QFilter object is therefore changed, and the date limits move to the
                // filter returned below.
                filter.__setProperty("id");
                filter.__setCP(">=");
                filter.__setValue(0);
            }
        }
        // With fewer than two bsed dates the end stays null and no date filter is returned, even
        // though the bsed conditions have already been rewritten.
        if (startTime == null || endTime == null) {
            return null;
        } else {
            return WTCHisServiceHelper.getDateQFilter(startTime, endTime, startDateStr, endDateStr);
        }
    }

    public static void copySaveNotTimeHisModelData(DynamicObject formObject, DynamicObject toObject, String isAddNew) {
        // Copies every property except the history-model keys listed by WTCHisServiceHelper.
        HRDynamicObjectUtils.copy(formObject, toObject, WTCHisServiceHelper.getHisIgnoreKeysSet());
        // isAddNew is compared as the text "true". Null or any other value clears datastatus and
        // marks the target as the current version.
        if (!"true".equals(isAddNew)) {
            toObject.set("datastatus", null);
            toObject.set("iscurrentversion", Boolean.TRUE);
        }
    }

    public static List<DynamicObject> getAttFileByFileBoId(Set<Long> fileBoIds, boolean authCheck) {
        // Shortcut with no exclusions, the default properties and non-current rows (a null
        // beCurrent becomes FALSE).
        return getAttFileByFileBoId(fileBoIds, null, authCheck, null, null);
    }

    /**
     * 功能描述: 根据档案boId信息查询对应档案信息。
     *
     * @param fileBoIds        档案boId信息
     * @param notInFileBoIdSet 需排除的档案boId信息
     * @param baseProperties   档案需要填充的 属性，为空时取默认属性
     * @param authCheck        附权
     * @param beCurrent        当前版，为空时按非当前版查询
     */
    public static List<DynamicObject> getAttFileByFileBoId(Set<Long> fileBoIds, Set<Long> notInFileBoIdSet, boolean authCheck, String baseProperties, Boolean beCurrent) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setSetBoIds(fileBoIds);
        // Here null means non-current rows, not "any version"; queryAttListByPersonIdSet is the
        // one that passes null through to the query.
        if (beCurrent == null) {
            attFileQueryParam.setBeCurrent(Boolean.FALSE);
        } else {
            attFileQueryParam.setBeCurrent(beCurrent);
        }
        if (WTCStringUtils.isEmpty(baseProperties)) {
            attFileQueryParam.setProperties(AttFileQueryParam.baseProperties);
        } else {
            attFileQueryParam.setProperties(baseProperties);
        }
        // The exclusion set is applied only when it has elements.
        if (WTCCollections.isNotEmpty(notInFileBoIdSet)) {
            attFileQueryParam.setBoDelSetIds(notInFileBoIdSet);
        }
        attFileQueryParam.setAuthCheck(authCheck);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 通过人员id集合 查询员工所有考勤档案（不附权、不限版本）
     */
    public static List<DynamicObject> queryAttListByPersonIdSet(Set<Long> employeeIdSet) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // Passes a fresh copy of the ids to the query parameter rather than the caller's set.
        attFileQueryParam.setEmpPersonSetIds(new HashSet<>(employeeIdSet));
        // A null beCurrent is passed straight to the query parameter, which per the method comment
        // means any version.
        attFileQueryParam.setBeCurrent(null);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    public static void sortAttFileList(List<DynamicObject> attFileList, String sortBy, boolean reverse) {
        if (reverse) {
            // Sorts in place. Comparator.comparing uses natural order, so every element must have
            // a non-null date under sortBy.
            attFileList.sort(Comparator.comparing((DynamicObject dynamicObject) -> dynamicObject.getDate(sortBy)).reversed());
        } else {
            attFileList.sort(Comparator.comparing((DynamicObject dynamicObject) -> dynamicObject.getDate(sortBy)));
        }
    }

    /**
     * 排班详情页面公共过滤条件
     */
    public static List<QFilter> getScheduleCommonQFilter(boolean isTimeHis, Object isShowHisVersion, Object listSource, String pageId, String appId) {
        // Same filters as the list page, with isDetailsPage set to true, which adds the busistatus
        // condition for rule-type schedules.
        return getScheduleListFilter(true, isTimeHis, isShowHisVersion, listSource, pageId, appId);
    }

    /**
     * 功能描述: 排班相关页面公共过滤条件
     *
     * @param isDetailsPage    是否详情页面来源
     * @param isShowHisVersion 是否显示所有版本
     * @param listSource       详情查询页面来源
     */
    public static List<QFilter> getScheduleListFilter(boolean isDetailsPage, boolean isTimeHis, Object isShowHisVersion, Object listSource,
                                                      String fromId, String appId) {
        List<QFilter> dateFileters = Lists.newArrayListWithExpectedSize(2);
        // Only a Boolean true selects the all-versions branch; a string "true" does not. This
        // branch adds no data-permission filter.
        if (Boolean.TRUE == isShowHisVersion) {
            dateFileters.add(new QFilter("iscurrentversion", "=", "0"));
        } else {
            // Time-history schedules use non-current rows. Rows from the details source are
            // further limited by the history model's data-status filter.
            if (isTimeHis) {
                dateFileters.add(new QFilter("iscurrentversion", "=", Boolean.FALSE));
                if ("details".equals(listSource)) {
                    dateFileters.add(WTCHisServiceHelper.dataStatusValidQFilter());
                }
            } else {
                // Rule-type schedules use the current row with datastatus "1". Details pages also
                // require busistatus "1".
                dateFileters.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
                dateFileters.add(new QFilter("datastatus", "=", "1"));
                if (isDetailsPage) {
                    dateFileters.add(new QFilter("busistatus", "=", "1"));
                }
            }
            // Adds the current user's data rule for this app and form; a null result means no rule
            // applies and nothing is added.
            QFilter dataPermisQFilter = HRAuthService.getInstance().getDataRule(RequestContext.get().getCurrUserId(), appId,
                    fromId, "47150e89000000ac", Collections.emptyMap());
            if (dataPermisQFilter != null) {
                dateFileters.add(dataPermisQFilter);
            }
        }
        return dateFileters;
    }

    /**
     * 校验卡号
     *
     * @param entityDyList    校验的实体列表
     * @param cardCheckErrMap 错误信息
     * @param entityIsFile    实体是否为考勤档案
     * @param isAdd           是否新增
     */
    public static void checkCard(List<DynamicObject> entityDyList, Map<String, String> cardCheckErrMap, boolean entityIsFile, boolean isAdd) {
        if (CollectionUtils.isEmpty(entityDyList)) {
            return;
        }
        int size = entityDyList.size();
        Set<String> cardSet = Sets.newHashSetWithExpectedSize(size);
        Map<String, Long> paramCard = Maps.newHashMapWithExpectedSize(size);
        Map<String, Boolean> cardMustInput = Maps.newHashMapWithExpectedSize(size);
        Map<String, String> cardIndexMap = Maps.newHashMapWithExpectedSize(size);
        Map<String, Long> cardPersonIndexIdMap = Maps.newHashMapWithExpectedSize(size);
        // Whether a person property exists is read from the first row's type, so all rows are
        // assumed to share one entity type.
        Object person = entityDyList.get(0).getDataEntityType().getProperties().get("person");
        if (person != null) {
            // Maps each non-empty card to its person index. When two rows share a card the first
            // row's person is kept, which is the person checkIfRepeat uses for new files.
            cardPersonIndexIdMap = entityDyList.stream().filter(dy -> WTCStringUtils.isNotEmpty(dy.getString("card"))).collect(Collectors.toMap(info -> info.getString("card"),
                    info -> info.getLong("person.personindexid"), (n1, n2) -> n1));
        }
        // Runs the in-batch pass first, since it fills paramCard, cardMustInput and cardIndexMap
        // for the database pass.
        checkCardHelper(entityDyList, cardSet, entityIsFile, paramCard, cardMustInput, cardIndexMap, cardCheckErrMap);
        // The database pass writes its messages into the same error map, keyed by row index.
        checkCard(cardPersonIndexIdMap, paramCard, cardMustInput, isAdd, cardIndexMap, cardCheckErrMap);
    }

    private static void checkCardHelper(List<DynamicObject> entityDyList, Set<String> cardSet, boolean entityIsFile,
                                        Map<String, Long> paramCard, Map<String, Boolean> cardMustInput, Map<String, String> cardIndexMap, Map<String, String> cardCheckErrMap) {
        for (int i = 0; i < entityDyList.size(); i++) {
            DynamicObject entityDy = entityDyList.get(i);
            // Rows of entity types that have a type property equal to the virtual file type are
            // skipped entirely, so their cards never enter the database pass.
            if (entityDy.getDataEntityType().getProperties().containsKey("type") && FileTypeEnum.VCFILE.getFileType().equals(entityDy.getString("type"))) {
                // 虚拟档案不校验卡号
                continue;
            }
            String card = entityDy.getString("card");
            if (HRStringUtils.isNotEmpty(card)) {
                // A card seen earlier in the batch is a duplicate. The error goes under the
                // earlier row's index before cardIndexMap is moved to this row. For example, rows
                // 0 and 3 with card A record an error at "0", and cardIndexMap then maps A to "3".
                if (cardSet.contains(card)) {
                    cardCheckErrMap.put(cardIndexMap.get(card), ResManager.loadKDString("请核对您填写的考勤卡号，与其他考勤人员的数据存在重复。", "AttFileHelper_18", "wtc-wtp-business", new Object[0]));
                }
                cardIndexMap.put(card, String.valueOf(i));
                cardSet.add(card);
                long value;
                // File rows use their own boid. Other rows use the boid of the file they point to
                // through attfileid. For a duplicate card the last row's value wins.
                if (entityIsFile) {
                    value = entityDy.getLong("boid");
                } else {
                    value = entityDy.getLong("attfileid.id");
                }
                paramCard.put(card, value);
                List<String> propertiesList = entityDy.getDataEntityType().getProperties().stream().map(IMetadata::getName).
                        collect(Collectors.toList());
                // Entities without a mode property store null, which is passed to
                // DataBaseValidatorService.checkCard as the mandatory flag.
                if (propertiesList.contains("mode")) {
                    cardMustInput.put(card, AttFileHelper.getCardIsMustInput(entityDy.getString("mode")));
                } else {
                    cardMustInput.put(card, null);
                }
            }
        }
    }

    public static String checkCardPage(Map<String, Long> cardPersonIndexIdMap, Map<String, Long> paramCard, Map<String, Boolean> cardMustInput, boolean isAdd) {
        // Without the index and error maps the method returns the first message it finds, which
        // suits a single-record page.
        return checkCard(cardPersonIndexIdMap, paramCard, cardMustInput, isAdd, null, null);
    }

    public static String checkCard(Map<String, Long> cardPersonIndexIdMap, Map<String, Long> paramCard,
                                  Map<String, Boolean> cardMustInput, boolean isAdd, Map<String, String> cardIndexMap, Map<String, String> cardCheckErrMap) {
        // First the format of each card is checked. In map mode each failure is recorded and the
        // loop goes on; otherwise the first failure is returned at once.
        for (String cardStr : paramCard.keySet()) {
            String msg = DataBaseValidatorService.checkCard(cardStr, cardMustInput.get(cardStr));
            if (HRStringUtils.isNotEmpty(msg)) {
                if (cardIndexMap != null && cardCheckErrMap != null) {
                    cardCheckErrMap.put(cardIndexMap.get(cardStr), msg);
                    continue;
                } else {
                    return msg;
                }
            }
        }
        String errMsg = ResManager.loadKDString("请核对您填写的考勤卡号，与其他考勤人员的数据存在重复。", "AttFileHelper_18", "wtc-wtp-business", new Object[0]);
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setLoad(false);
        // Looks up the stored card schedules whose card is one of the submitted cards, grouped by
        // the query service's Long key.
        attFileScheduleQueryParam.setqFilter(new QFilter("card", "in", paramCard.keySet()));
        Map<Long, List<DynamicObject>> longListMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.CARD, attFileScheduleQueryParam);
        if (CollectionUtils.isEmpty(longListMap)) {
            return "";
        }
        Set<Long> fileBoIdList = longListMap.values().stream().flatMap(dy -> dy.stream().map(dy2 -> dy2.getLong("attfileid"))).collect(Collectors.toSet());
        // Boid 0 belongs to a file that has not been saved yet and cannot be loaded. Its person
        // comes from cardPersonIndexIdMap instead.
        Set<Long> currentSet = paramCard.values().stream().filter(dy -> dy != 0).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(currentSet)) {
            fileBoIdList.addAll(currentSet);
        }
        // Flattens all schedule rows and regroups them by card for checkIfRepeat.
        Map<String, List<DynamicObject>> cardAndScheduleDyMap = longListMap.values().stream().flatMap(m -> m.stream()).collect(Collectors.toList()).
                stream().collect(Collectors.groupingBy(file -> file.getString("CARD")));
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setSetBoIds(fileBoIdList);
        // Loads the current versions of every involved file with only the ids and person index
        // needed for the comparison.
        attFileQueryParam.setProperties(WTCStringUtils.joinStr("attperson.id", ",", "id", ",", "person.personindexid"));

        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (CollectionUtils.isEmpty(files)) {
            return "";
        }
        if (checkIfRepeat(cardPersonIndexIdMap, files, paramCard, cardAndScheduleDyMap)) {
            if (cardIndexMap != null && cardCheckErrMap != null) {
                // When a conflict exists, every submitted card found in the stored schedules gets
                // the duplicate message, not only the card that conflicted.
                longListMap.forEach((key, value) -> {
                    value.forEach(dy -> {
                        if (dy != null) {
                            String indexStr = cardIndexMap.get(dy.get("card"));
                            if (WTCStringUtils.isNotEmpty(indexStr)) {
                                cardCheckErrMap.put(indexStr, errMsg);
                            }
                        }
                    });
                });
            }
            // The duplicate message is returned in map mode as well, so callers can use either the
            // return value or the map.
            return errMsg;
        } else {
            return "";
        }
    }

    /**
     * 功能描述: 检查考勤卡号是否已被其他人员使用
     */
    private static boolean checkIfRepeat(Map<String, Long> cardPersonIndexIdMap, List<DynamicObject> files,
                                         Map<String, Long> paramCard, Map<String, List<DynamicObject>> cardAndScheduleDyMap) {
        // Maps each loaded file id to its person index; toMap without a merge function requires
        // the ids to be unique.
        Map<Long, Long> fileBoIdAndPersonIndexIdMap = files.stream().collect(Collectors.toMap(dy -> dy.getLong("id"),
                dy -> dy.getLong("person.personindexid")));
        for (Map.Entry<String, Long> entries : paramCard.entrySet()) {
            Long fileBoId = entries.getValue();
            String cardStr = entries.getKey();
            List<DynamicObject> scheduleDyList = cardAndScheduleDyMap.get(cardStr);
            // The person of the submitting file comes from the database when its file was loaded.
            // Otherwise it comes from the submitted rows, which is the case for a new file with
            // boid 0.
            Long currentDataBasePersonIndexId = fileBoIdAndPersonIndexIdMap.get(fileBoId);
            if (currentDataBasePersonIndexId == null) {
                currentDataBasePersonIndexId = cardPersonIndexIdMap.get(cardStr);
            }
            boolean checkFlag = HRStringUtils.isEmpty(cardStr) || CollectionUtils.isEmpty(scheduleDyList);
            if (checkFlag) {
                continue;
            }
            for (DynamicObject scheduleDy : scheduleDyList) {
                long attFileBoId = scheduleDy.getLong("attfileid");
                Long attPersonIndexId = fileBoIdAndPersonIndexIdMap.get(attFileBoId);
                // A conflict needs a stored schedule whose file belongs to a different person. For
                // example, card A sent for person index 100 conflicts with a schedule on a file of
                // person 200 but not with one of person 100. Files that were not loaded are
                // ignored.
                if (attPersonIndexId != null && !Objects.equals(currentDataBasePersonIndexId, attPersonIndexId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getPersonDateFileKey(DynamicObject file, Date date) {
        String dateString = HRDateTimeUtils.format(date, "yyyy-MM-dd");
        Long personId = file.getLong("person_id");
        // The person id and the date text are joined with no separator. For example, person 123
        // gives "123" followed by the yyyy-MM-dd text of the date.
        return personId + dateString;
    }

    public static List<Date> getDateListByDateRange(Date startDate, Date endDate) {
        // Both ends are cut to midnight, so the list counts whole days.
        startDate = WTCDateUtils.getZeroDate(startDate);
        endDate = WTCDateUtils.getZeroDate(endDate);
        // Equal days give a one-element list.
        if (startDate.equals(endDate)) {
            return Collections.singletonList(startDate);
        }
        List<Date> dateList = Lists.newArrayListWithExpectedSize(16);
        Date date = startDate;
        // Builds an inclusive list one day at a time, so day 1 to day 3 gives three dates. A start
        // after the end returns null.
        if (endDate.after(startDate)) {
            while (true) {
                dateList.add(date);
                if (date.before(endDate)) {
                    date = HRDateTimeUtils.addDay(date, 1L);
                } else {
                    break;
                }
            }
            return dateList;
        }
        return null;
    }

    public static void addOrgQFilter(List<QFilter> qFilters, FormShowParameter formShowParameter, IFormView parentView) {
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object fileF7AppId = customParams.get("fileF7AppId");
        Object fileF7FormId = customParams.get("fileF7FormId");
        //考勤档案根节点的组织隔离，根据权限判断获取
        if (fileF7AppId != null && fileF7FormId != null) {
            qFilters.add(getAttFileF7OrgFilter(String.valueOf(fileF7AppId), String.valueOf(fileF7FormId)));
        } else {
            // Without a parent view, or when its entity has no main org, no org filter is added.
            MainEntityType dataEntityType = parentView != null ? MetadataServiceHelper.getDataEntityType(parentView.getEntityId()) : null;
            if (dataEntityType != null && HRStringUtils.isNotEmpty(dataEntityType.getMainOrg())) {
                // The result of getAttFileF7OrgFilter is added even when it is null.
                qFilters.add(getAttFileF7OrgFilter(parentView.getFormShowParameter().getAppId(), parentView.getEntityId()));
            }
        }
    }

    public static QFilter getAttFileF7OrgFilter(String appId, String formId) {
        // Asks the permission service for every org the current user may use in this app and form
        // under the given permission item.
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId,
                formId, "47150e89000000ac");
        // No filter is returned when the user has permission on all organisations.
        if (hasPermOrgResult != null && !hasPermOrgResult.hasAllOrgPerm()) {
            return new QFilter("org", "in", hasPermOrgResult.getHasPermOrgs());
        }
        return null;
    }

    /**
     * 档案多表单据列表数据权限过滤
     * 休假档案分组取假期档案的权限过滤条件，否则取考勤档案的权限过滤条件
     * 注意：方法需从档案列表角度，对过滤条件里的属性添加 prefix("attfilevid") 前缀，进行单据数据权限的过滤
     *
     * @param formId 表单标识
     */
    public static QFilter[] getAuthQFilter(final String formId) {
        // Slot 0 holds the data-rule filter and slot 1 the org filter. Either slot can be null, so
        // callers must check each entry.
        QFilter[] qFilters = new QFilter[2];
        String permItemId = "47150e89000000ac";
        long userId = RequestContext.get().getCurrUserId();
        // The vacation file group reads its rules from the vacation file page in the wtabm app.
        // Every other form uses the attendance file page in wtam.
        String entityNum = isVaFileGroup(formId) ? FileGroupEnum.VA.getFilePageId() : FileGroupEnum.ATT.getFilePageId();
        String appId = isVaFileGroup(formId) ? "wtabm" : "wtam";
        QFilter permQFilter = WTCPermUtils.getDataRule(userId, AppMetadataCache.getAppInfo(appId).getId(), entityNum,
                permItemId, new HashMap<>(1));
        if (permQFilter != null) {
            String property = permQFilter.getProperty();
            //已关联考勤档案和考勤档案版本信息的多表单据都需从档案列表角度，对过滤条件里的属性添加前缀，进行单据数据权限的过滤
            permQFilter.__setProperty(WTCStringUtils.joinOnDot("attfilevid", property));
            List<QFilter.QFilterNest> nests = permQFilter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                nest.getFilter().__setProperty(WTCStringUtils.joinOnDot("attfilevid", nest.getFilter().getProperty()));
            }
        }
        qFilters[0] = permQFilter;
        HasPermOrgResult allPermOrgs = WTCPermUtils.getAllPermOrgs(appId, entityNum);
        // No org filter is added when the user has permission on every org or the lookup returned
        // null.
        if (allPermOrgs != null && !allPermOrgs.hasAllOrgPerm()) {
            qFilters[1] = new QFilter("attfilevid.org", "in", allPermOrgs.getHasPermOrgs());
        }
        return qFilters;
    }

    /**
     * 判断表单是否为休假档案分组页面
     */
    private static boolean isVaFileGroup(String formId) {
        return FileGroupEnum.VA.getPageId().equals(formId);
    }

    /**
     * 功能描述: 重置各排班页面的提交操作：时序型用 save，否则用 saverule
     */
    public static void resetSubmitOPs(final Map<String, String> submitOPs, String scheduleStr) {
        AttFileScheduleEnum[] values = AttFileScheduleEnum.values();
        for (AttFileScheduleEnum value : values) {
            String opStr = value.isTimeHis() ? "save" : "saverule";
            // The key is the page id followed by scheduleStr. Time-history schedules submit with
            // save and all others with saverule.
            submitOPs.put(value.getPageId() + scheduleStr, opStr);
        }
    }

    /**
     * 档案排班的导入特殊处理：
     * 根据导入数据中的档案编号，回填组织信息
     *
     * @param billDatas 单据批量导入源数据
     */
    public static void resetImportOpAndScheduleOrgID(List<ImportBillData> billDatas) {
        // 筛选排班的导入数据，非排班的不用处理
        List<String> allPageId = AttFileScheduleEnum.getAllPageId();
        // A bill counts as a schedule import when its main entity id, without "_dg", is a schedule
        // page id.
        List<ImportBillData> scheduleImportDataList = billDatas.stream()
                .filter(importBillData -> allPageId.contains(importBillData.getMainEntityId().replace("_dg", "")))
                .collect(Collectors.toList());
        // Returns early so that no file query runs when there is no schedule data.
        if (scheduleImportDataList.size() == 0) {
            return;
        }
        // 拿到所有的考勤档案 编号
        Set<String> attFileNumbers = scheduleImportDataList.stream()
                .flatMap(importBillData -> importBillData.getData().values().stream())
                .filter(value -> ((JSONObject) value).containsKey("attfileid"))
                .map(value -> String.valueOf(((JSONObject) ((JSONObject) value).get("attfileid")).get("number")))
                .collect(Collectors.toSet());

        // 根据 考勤档案 编号，查找对应的组织
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setSetFileNumber(attFileNumbers);
        // Includes usable status "-1", which checkAttFileIsDiscard treats as discarded, so
        // discarded files still resolve to their org.
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        attFileQueryParam.setProperties("number, org.number");
        List<DynamicObject> attFileDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // When a number occurs more than once the first org wins.
        Map<String, String> attFileOrgMap = attFileDyList.stream()
                .collect(Collectors.toMap(attFileDy -> attFileDy.getString("number"), attFileDy -> attFileDy.getString("org.number"), (a, b) -> a));

        for (ImportBillData importBillData : billDatas) {
            // 只处理排班的导入数据
            if (!scheduleImportDataList.contains(importBillData)) {
                continue;
            }
            Collection<Object> values = importBillData.getData().values();
            for (Object value : values) {
                if (((JSONObject) value).containsKey("attfileid")) {
                    String attFileNumber = String.valueOf(((JSONObject) ((JSONObject) value).get("attfileid")).get("number"));
                    String orgNumber = attFileOrgMap.get(attFileNumber);

                    // Sets the org only when one was found. Any org already in the row is
                    // replaced.
                    if (HRStringUtils.isNotEmpty(orgNumber)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("number", orgNumber);
                        ((JSONObject) value).put("org", jsonObject);
                    }
                }
            }
        }
    }

    /**
     * 功能描述: 排班导出模版 显示字段 不包含考勤管理组织字段
     * 移除字段后，next中的 起始 列号字段 需要变更
     *
     * @param headerWriterFormats
     * @param replaceStr
     */
    public static void resetExportFields(List<ExportHeaderWriterFormat> headerWriterFormats, String replaceStr) {
        List<String> allPageId = AttFileScheduleEnum.getAllPageId();
        headerWriterFormats.forEach(x -> {
            // Only sheets whose entity name, after removing replaceStr, is a schedule page are
            // changed.
            if (!allPageId.contains(x.getEnityName().replace(replaceStr, ""))) {
                return;
            }
            x.getProperties().remove("org");
            x.getFields().remove("org");
            if (kd.bos.util.CollectionUtils.isNotEmpty(x.getNext())) {
                // Once the org column is gone, the start column of each following group is moved
                // two columns to the left, as the method comment requires.
                x.getNext().forEach(n -> n.setStartColNumber(n.getStartColNumber() - 2));
            }
        });
    }

    /**
     * 过滤出已审核且可用的基础数据
     * (状态 && 可用状态)
     */
    public static DynamicObject[] filterAuditedBaseData(DynamicObject[] dyArray) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject dy : dyArray) {
            DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
            // A property the entity type lacks counts as passed. Otherwise status must be "C" and
            // enable must be "1"; for example, an entity without status but with enable "0" is
            // dropped.
            if ((!properties.containsKey("status") || "C".equals(dy.getString("status")))
                    && (!properties.containsKey("enable") || "1".equals(dy.getString("enable")))) {
                list.add(dy);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    /**
     * 功能描述: 获得部门batch接口的查询参数
     * 人员编号、行政组织id、岗位id
     */
    public static void getDepQueryParamList(List<Map<String, Object>> queryList, DynamicObject data) {
        Map<String, Object> queryObject = Maps.newHashMapWithExpectedSize(3);
        String personNum = data.getString("person.number");
        // Only values that are present are put into the query: an empty person number or a zero
        // org or position id is left out. The map is added to the list even if it stays empty.
        if (WTCStringUtils.isNotEmpty(personNum)) {
            queryObject.put("number", personNum);
        }
        Long adminOrg = data.getLong("adminorg_id");
        if (!adminOrg.equals(0L)) {
            queryObject.put("adminorg", adminOrg);
        }
        Long positionId = data.getLong("position_id");
        if (!positionId.equals(0L)) {
            queryObject.put("position", positionId);
        }
        queryList.add(queryObject);
    }

    /**
     * 功能描述: 考勤档案是否已废弃的文案提示
     */
    public static String checkAttFileIsDiscard(Long attFileId) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        // The usable-status filter includes "-1" so that a discarded file is still found and
        // reported.
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        attFileQueryParam.setProperties("usablestatus");
        attFileQueryParam.setqFilter(new QFilter("id", "=", attFileId));
        DynamicObject dy = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(attFileQueryParam);
        // A missing file or any other status returns an empty string, so the action may go on.
        if (dy != null && "-1".equals(dy.get("usablestatus"))) {
            return ResManager.loadKDString("档案已废弃，无法操作。", "AttFileHelper_19", "wtc-wtp-business", new Object[0]);
        }
        return "";
    }

    /**
     * 根据页面参数中的 boid 校验档案是否已废弃
     */
    public static String checkIsDiscard(IFormView view) {
        if (view == null) {
            return "";
        }
        // 校验档案是否已废弃
        Object boId = view.getFormShowParameter().getCustomParams().get("boid");
        if (boId != null) {
            // The boid parameter is parsed from its text form, so it must hold a numeric value.
            return checkAttFileIsDiscard(Long.valueOf(String.valueOf(boId)));
        }
        return "";
    }

    /**
     * 功能描述: 新增时序型排班数据（boid 为 0）时，
     * 起始日期取档案起始日期，结束日期取最大日期
     */
    public static void resetBaseScheduleDate(Object[] dynamicObjects) {
        // Keeps only new rows (boid 0) of time-history schedule entities, judged by entity name
        // with "_dg" removed. All other array elements are left as they are.
        List<Object> dys = Arrays.stream(dynamicObjects).filter(DynamicObject.class::isInstance)
                .filter(dy ->
                        AttFileScheduleEnum.getIsTimeHisByPageId(((DynamicObject) dy).getDataEntityType().getName().replace("_dg", "")))
                .filter(dy -> ((DynamicObject) dy).getLong("boid") == 0)
                .collect(Collectors.toList());
        if (dys.size() == 0) {
            return;
        }
        // Each new row's attfileid must resolve to a current file in this map, because the start
        // date is read from it without a null check.
        Map<Long, DynamicObject> attFileMap = getAttFileDate(dys);
        if (attFileMap.size() == 0) {
            return;
        }
        for (Object object : dynamicObjects) {
            if (dys.contains(object)) {
                DynamicObject dy = (DynamicObject) object;
                DynamicObject attFileDy = attFileMap.get(WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid"));
                dy.set("bsed", attFileDy.getDate("startdate"));
                // New rows run from the file's start date to the maximum date, so the first
                // version covers the whole life of the file.
                dy.set("bsled", WTCDateUtils.getMaxEndDate());
            }
        }
    }

    private static Map<Long, DynamicObject> getAttFileDate(List<Object> dys) {
        Set<Long> attFileIdSet = dys.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId((DynamicObject) dy, "attfileid")).collect(Collectors.toSet());
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setProperties("boid, startdate, enddate");
        queryParam.setSetBoIds(attFileIdSet);
        queryParam.setBeCurrent(Boolean.TRUE);
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        // Keyed by boid, matching the attfileid base-data id of the rows. Duplicate boids keep the
        // first row.
        return attFileDys.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy, (a, b) -> a));
    }

    /**
     * 功能描述: 统一返回废弃结果，所有档案boId均放入 success，信息为空
     */
    public static Map<String, Map<Long, String>> processingDiscardReturnResults(List<Long> fileBoIds) {
        Map<Long, String> map = Maps.newHashMapWithExpectedSize(fileBoIds.size());
        for (Long fileBoId : fileBoIds) {
            // Every boid maps to an empty message under "success". For example, [7, 8] gives
            // {success: {7: "", 8: ""}}.
            map.put(fileBoId, "");
        }

        Map<String, Map<Long, String>> resultMap = Maps.newHashMapWithExpectedSize(1);
        resultMap.put("success", map);
        return resultMap;
    }


    public static HrApiResponse<List<HisReviseRecordReturnParamBo>> obtainReviseRecordByBoId(Long attFileId) {
        AttFileQueryParam param = new AttFileQueryParam(false);
        param.setProperties("id,boid");
        param.setBoId(attFileId);
        // Asks for every version of the boid across these history statuses, then passes the
        // version ids to the revise-record service. Returns null when no version exists.
        HashSet<String> set = Sets.newHashSet("-3", "-2", "-1", "0", "1", "2");
        param.setHisStatus(set);
        param.setBeCurrent(Boolean.FALSE);
        List<DynamicObject> dynamicObjectList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
        if (!CollectionUtils.isEmpty(dynamicObjectList)) {
            List<Long> fvIds = dynamicObjectList.stream().mapToLong(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "id"))
                    .boxed().collect(Collectors.toList());
            return WTCHisServiceHelper.getReviseRecord("wtp_attfilebase", attFileId, fvIds);
        }
        return null;
    }


    /**
     * 功能描述: 根据业务数据校验结果，展示废弃确认提示或信息确认弹窗
     */
    public static void genShowDiscardConfirmPageByBusinessData(List<DynamicObject> dataEntities, Map<Long, List<String>> resultMsgMap,
            List<Long> boIdList, IFormPlugin plugin, IFormView view, long rollbackId) {
        // Same flow with no top tips.
        genShowDiscardConfirmPageByBusinessDataNew(dataEntities, resultMsgMap, boIdList, plugin, view, rollbackId, new HashMap<>());
    }

    public static void genShowDiscardConfirmPageByBusinessDataNew(List<DynamicObject> dataEntities, Map<Long, List<String>> resultMsgMap,
            List<Long> boIdList, IFormPlugin plugin, IFormView view, long rollbackId, Map<Long, List<String>> topTipsMap) {
        // Starts from the simple confirmation form id; later steps may switch it to the detail
        // form.
        String formId = "wtp_discardconfirms";
        Map<String, Integer> checkDataMap = Maps.newHashMapWithExpectedSize(16);
        // 协同类型为 1110 时不做业务数据校验
        if (1110L != rollbackId) {
            Map<String, List<DynamicObject>> checkDataMapBill = AttFileCheckService.getInstance().getCheckDataMap(boIdList);
            checkDataMap = AttFileHelper.getCheckMap(checkDataMapBill, false);
            // Asks the wtis service for pushed attendance data of the boids and adds the total row
            // count as attPushData.
            Map<Long, List<DynamicObject>> attPushData = (Map<Long, List<DynamicObject>>) WTCServiceHelper.invokeBizService("wtc",
                    "wtis", "IPayAttDataService", "queryPushData", new Object[] {boIdList, "id", null});
            if (WTCCollections.isNotEmpty(attPushData)) {
                List<DynamicObject> collect = attPushData.values().stream().flatMap(m -> m.stream()).collect(Collectors.toList());
                checkDataMap.put("attPushData", collect.size());
            }
            /*
                数据项 结果 全为空时 显示 确认页面
                数据项 只要有一个不空，就显示 详细页面。 并展示结果。
              */
            if (!CollectionUtils.isEmpty(checkDataMap)) {
                boolean nodata = true;
                // Once any count is positive, nodata stays false and the detail form is chosen.
                // Since getCheckMap keeps only positive counts, any bill-data entry is enough.
                for (Map.Entry<String, Integer> entry : checkDataMap.entrySet()) {
                    if (entry.getValue() != null && entry.getValue() > 0) {
                        nodata = false;
                    }
                    formId = nodata ? "wtp_discardconfirms" : "wtp_discardconfirmm";
                }
            }
            //判断校验信息是否存在
            if (WTCCollections.isNotEmpty(resultMsgMap.get(boIdList.get(0))) || WTCCollections.isNotEmpty(topTipsMap.get(boIdList.get(0)))) {
                formId = "wtp_discardconfirmm";
            }
        }

        if (!"wtp_discardconfirmm".equals(formId) && 1110L != rollbackId) {
            AtomicReference<String> personName = new AtomicReference<>("");
            AtomicReference<String> number = new AtomicReference<>("");
            // Name and number come from the first entity when there is one; otherwise both stay
            // empty strings.
            WTCCollectionIndexUtil.getEleFromList(dataEntities, 0)
                    .ifPresent(ele -> {
                        personName.set(ele.getString("person.name"));
                        number.set(ele.getString("number"));
                    });
            String text = "";
            // For rollbackId 1210 the text lists the numbers of all current files of the person,
            // joined with the separator. If none are found the confirm box opens with empty text.
            if (1210L == rollbackId) {
                Long attPersonId = dataEntities.stream().map(dataEntity -> dataEntity.getLong("attperson.id")).findFirst().orElse(null);
                if (attPersonId != null) {
                    AttFileQueryParam queryParam = new AttFileQueryParam(false);
                    queryParam.setBeCurrent(Boolean.TRUE);
                    queryParam.setProperties("number");
                    queryParam.setPersonSetIds(Sets.newHashSet(attPersonId));
                    List<DynamicObject> dys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
                    Set<String> numberList = dys.stream().map(dy -> dy.getString("number")).collect(Collectors.toSet());
                    if (WTCCollections.isNotEmpty(numberList)) {
                        String join = WTCStringUtils.join(new ArrayList<>(numberList), "、");
                        text = AttFileKDString.discardNormalAttBaseByCoordinationM(personName.get(), join);
                    }
                }
            } else {
                text = AttFileKDString.discardNormalAttBase(personName.get(), number.get()) + AttFileKDString.discardConfirm();

            }
            // The callback id is the simple form id, so the plugin's confirm handler must listen
            // for that key.
            view.showConfirm(text, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("wtp_discardconfirms"));

        } else {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(formId);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("checkDataMap", checkDataMap);
            parameter.setCustomParam("discard_bo", boIdList);
            parameter.setCustomParam("person.name", "");
            parameter.setCustomParam("number", "");
            WTCCollectionIndexUtil.getEleFromList(dataEntities, 0)
                    .ifPresent(ele -> {
                        parameter.setCustomParam("person.name", ele.getString("person.name"));
                        parameter.setCustomParam("number", ele.getString("number"));
                    });
            // Reads the first entity directly, so dataEntities must not be empty on this path.
            parameter.setCustomParam("person.id", WTCDynamicObjectUtils.getBaseDataId(dataEntities.get(0), "person"));
            parameter.setCustomParam("coordinationType", String.valueOf(rollbackId));
            if (!CollectionUtils.isEmpty(topTipsMap.get(boIdList.get(0)))) {
                parameter.setCustomParam("toptipssupple", topTipsMap.get(boIdList.get(0)));
            }
            if (!CollectionUtils.isEmpty(resultMsgMap.get(boIdList.get(0)))) {
                parameter.setCustomParam("warntext", resultMsgMap.get(boIdList.get(0)));
            }
            //处理不同size页面
            List<String> resultMsgList = resultMsgMap.get(boIdList.get(0));
            int resultMsgSize = resultMsgList == null ? 0 : resultMsgList.size();
            int entrySize = checkDataMap.size();
            int addHigh = 0;
            // rollbackId 1210 adds 50 px of height so the longer coordination text fits.
            if (1210L == rollbackId) {
                // 适当增加高度，防止提示显示不全
                addHigh += 50;
            }
            resetBusiFormSize(resultMsgSize, entrySize, parameter, addHigh);
            // The discard close callback returns the dialog result to the calling plugin.
            parameter.setCloseCallBack(new CloseCallBack(plugin, "discard"));
            view.showForm(parameter);
        }
    }

    private static void resetBusiFormSize(int resultMsgSize, int entrySize, FormShowParameter parameter, int addHigh) {
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        // Example: entrySize 3, resultMsgSize 4, addHigh 0 gives 200 + 100 + 120 + 140 = 560 px.
        // Message counts of 0, 1 or more than 7 add nothing.
        int highBase = 200 + addHigh;
        if (entrySize > 0) {
            highBase += 100;
        }
        highBase += (40 * entrySize);
        if (resultMsgSize >= 2 && resultMsgSize < 4) {
            highBase += 100;
        } else if (resultMsgSize == 4) {
            highBase += 140;
        } else if (resultMsgSize >= 5 && resultMsgSize < 7) {
            highBase += 160;
        } else if (resultMsgSize == 7) {
            highBase += 180;
        }
        cssValue.setWidth("554px");
        cssValue.setHeight(highBase + "px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        // Replaces the open style set earlier on the parameter, so the modal show type is set
        // again here.
        parameter.setOpenStyle(style);
    }


    private static void resetNoDataFormSize(int resultMsgSize, FormShowParameter parameter) {
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        // Gives a fixed 530 by 430 px modal whatever resultMsgSize is.
        cssValue.setWidth("530px");
        cssValue.setHeight("430px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        parameter.setOpenStyle(style);
    }

    public static String getDiscardPageTopTipsByCoordination(Long personId, String personName, String plugin, Set<Long> boIdSet) {
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        // Looks at current files of the person, restricted to boIdSet only when that set has
        // elements.
        queryParam.setAttPersonId(personId);
        queryParam.setBeCurrent(true);
        if (kd.bos.util.CollectionUtils.isNotEmpty(boIdSet)) {
            queryParam.setSetBoIds(boIdSet);
        }
        queryParam.setProperties("number");
        List<DynamicObject> dys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        if (kd.bos.util.CollectionUtils.isNotEmpty(dys)) {
            // Duplicate numbers are dropped in query order before joining. For example, A, B, A
            // gives "A、B".
            String[] attFileNumberArray = dys.stream().map(dy -> dy.getString("number"))
                    .distinct()
                    .toArray(String[]::new);

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < attFileNumberArray.length; i++) {
                String numberStr = attFileNumberArray[i];
                if (i != 0) {
                    stringBuilder.append("、");
                }
                stringBuilder.append(numberStr);
            }
            // Plugin "M" selects the M wording; any other value selects the S wording. No files at
            // all give an empty string.
            if ("M".equals(plugin)) {
                return AttFileKDString.discardNormalAttBaseByCoordinationM(personName, stringBuilder.toString());
            } else {
                return AttFileKDString.discardNormalAttBaseByCoordinationS(personName, stringBuilder.toString());
            }
        }
        return "";
    }

    /**
     * 功能描述: 把 名称 的信息 写入 文本名称
     */
    public static void handleTextName(DynamicObject[] dataEntities) {
        for (DynamicObject dy : dataEntities) {
            String name = dy.getString("name");
            // Copies the name into textname, overwriting what was there.
            dy.set("textname", name);
        }
    }

    public static void logAttFileField(DynamicObject dyLog, String tips, Log log) {
        if (dyLog == null) {
            return;
        }
        // Logs the card and the base-data ids of tag, dependency, employee group and workplace; a
        // null object logs nothing.
        log.info("att file field log {}, card{},atttag{},dependency{},empgroup{},workplace{}",
                tips,
                dyLog.getString("card"),
                WTCDynamicObjectUtils.getBaseDataId(dyLog, "atttag"),
                WTCDynamicObjectUtils.getBaseDataId(dyLog, "dependency"),
                WTCDynamicObjectUtils.getBaseDataId(dyLog, "empgroup"),
                WTCDynamicObjectUtils.getBaseDataId(dyLog, "workplace")
        );
    }

    public static Map<String, Integer> getCheckMap(Map<String, List<DynamicObject>> checkDataMapBill, boolean isSumBatch) {
        // Keeps only keys with non-empty lists, storing their sizes in the source map's iteration
        // order.
        Map<String, Integer> checkDataMap = new LinkedHashMap<>(checkDataMapBill.size());
        if (WTCCollections.isNotEmpty(checkDataMapBill)) {
            checkDataMapBill.forEach((k, v) -> {
                if (WTCCollections.isNotEmpty(v) && v.size() > 0) {
                    checkDataMap.put(k, v.size());
                }
            });
        }

        // Folds the batch vacation count into vaBillData and removes the batch key. For example,
        // {batchVaBillData 2} alone becomes {vaBillData 2}.
        if (isSumBatch) {
            Integer batchVaBillDataSize = checkDataMap.get("batchVaBillData");
            if (batchVaBillDataSize != null) {
                checkDataMap.remove("batchVaBillData");
                checkDataMap.merge("vaBillData", batchVaBillDataSize, Integer::sum);
            }
        }
        return checkDataMap;
    }

    public static boolean isStopAttendance(DynamicObject dataEntity) {
        String attStatus = dataEntity.getString("atttag.attendstatus");
        // Only a change to the stop status counts. A file already stopped in the database, or one
        // whose boid finds no stored file, returns false.
        if (AttStatusEnum.ATT_STOP.getCode().equals(attStatus)) {
            long boId = dataEntity.getLong("boid");
            DynamicObject existsFileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("atttag.attendstatus", boId);
            if (existsFileDy != null) {
                // 如果考勤状态由非停考变成停考 , 才进行校验
                return !attStatus.equals(existsFileDy.getString("atttag.attendstatus"));
            }
        }
        return false;
    }

    public static void jumpToCheckDataPage(String fileCheckBusDataType, List<Long> fileBoIdList, Date startDate, Date endDate,
                                           List<String> billNoList, IFormView view, String operaKey) {
        FileCheckBusDataEnum fileCheckBusDataEnum = FileCheckBusDataEnum.getEnumByCode(fileCheckBusDataType);
        // Nothing opens without file boids. An unknown type code makes the enum null and also
        // opens nothing.
        if (WTCCollections.isEmpty(fileBoIdList)) {
            return;
        }
        // 开始日期前移一天
        if (startDate != null) {
            // Moves the start back by one day before it is passed to the list or sign-card page,
            // so for example a start of day 10 queries from day 9.
            startDate = WTCDateUtils.getYesterday(startDate);
        }
        if (fileCheckBusDataEnum != null) {
            ListShowParameter listShowParameter = null;
            switch (fileCheckBusDataEnum) {
                case OT:
                    listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.OVERTIMEBILL, fileBoIdList);
                    break;
                case VA:
                    // Vacation data opens the single-bill list for changebill and the batch list
                    // for changebatchbill. Any other operation key opens nothing.
                    if ("changebill".equals(operaKey)) {
                        listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.VACATIONBILL, fileBoIdList);
                    } else if ("changebatchbill".equals(operaKey)) {
                        listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.VACATIONBILLBATCH, fileBoIdList);
                    }
                    break;
                case BUS:
                    listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.EVECTIONBILL, fileBoIdList);
                    break;
                case SUP:
                    listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.SUPPLEMENTBILL, fileBoIdList);
                    break;
                case SIGN_CARD:
                    Map<String, Object> param = Maps.newHashMapWithExpectedSize(16);
                    //考勤档案id
                    param.put("attFileBoIdList", fileBoIdList);
                    //停止考勤开始时间
                    param.put("startdate", JSONObject.toJSONString(startDate));
                    //停止考勤结束时间
                    param.put("enddate", JSONObject.toJSONString(endDate));
                    ViewUtils.jumpSignCardListView(param, view, ShowType.MainNewTabPage);
                    break;
                case SWS:
                    listShowParameter = getBillListParamByStopAtt(startDate, endDate, billNoList, BillTypeEnum.ADJUSTMENTBILL, fileBoIdList);
                    // The shift-adjustment list is opened under the wtam app.
                    listShowParameter.setAppId("wtam");
                    break;
                default:
                    break;
            }
            if (listShowParameter != null) {
                view.showForm(listShowParameter);
            }
        }
    }

    private static ListShowParameter getBillListParamByStopAtt(Date startDate, Date endDate, List<String> billNoList, BillTypeEnum adjustmentbill, List<Long> objects) {
        // Builds the bill list with the OTHER apply type for the given file boids, preset bill
        // numbers and date range.
        OpenBillListParam openBillListParam = new OpenBillListParam(adjustmentbill, BillApplyTypeEnum.OTHER, objects);
        openBillListParam.setInitBillNo(billNoList);
        openBillListParam.setStartDate(startDate);
        openBillListParam.setEndDate(endDate);
        // Tags the source as a stopped-file check, checks rights in wtam and does not limit the
        // list by bill status.
        openBillListParam.setOpenSource("OPEN_SOURCE_STOP_ATTFILE");
        openBillListParam.setCheckRightAppId("wtam");
        openBillListParam.setLimitedBillStatus(false);
        ListShowParameter listShowParameter = BillCommonService.openBillList(openBillListParam);
        return listShowParameter;
    }
}
