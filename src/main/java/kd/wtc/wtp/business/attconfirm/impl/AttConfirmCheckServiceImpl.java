/*
 * Runs a set of validation passes over attendance confirmation records before they are confirmed,
 * plus one stand-alone check on the date scope of a generation rule. Each record-list check looks
 * only at records whose opStatus is still TRUE. A check marks a failing record FALSE (failed) or
 * null (not run) and attaches a message, so a record rejected by an earlier check is skipped by
 * every later one. Callers therefore decide which failure message wins through the order in which
 * they call the checks. Several checks first batch-query periods, file state or files for the
 * whole list, then walk the records against that result.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attconfirm.IAttConfirmCheckService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class AttConfirmCheckServiceImpl implements IAttConfirmCheckService{
    /**
     * Holder-class singleton: the JVM creates SINGLETON once, lazily, on the first getInstance
     * call, and class initialisation makes that creation thread-safe.
     */
    private static class SingletonInstance {
        private static final AttConfirmCheckServiceImpl SINGLETON = new AttConfirmCheckServiceImpl();
    }

    public static AttConfirmCheckServiceImpl getInstance() {
        return AttConfirmCheckServiceImpl.SingletonInstance.SINGLETON;
    }

    @Override
    public void checkReceiverIsEqualToCurrentUser(List<AttConfirmRecordModel> recordModelList) {
        // The current user is read once for the whole batch; each still-runnable record whose
        // receiver differs from it fails with an access message.
        long currentUserId = UserServiceHelper.getCurrentUserId();
        for (AttConfirmRecordModel recordModel : recordModelList) {
            if (Boolean.TRUE.equals(recordModel.getOpStatus())) {
                if(currentUserId == recordModel.getReceiver()){
                    recordModel.setOpStatus(Boolean.TRUE);
                }else{
                    recordModel.setMsg(AttConfirmKDString.getDoNotHaveAccessToThisAttConfirmForm());
                    recordModel.setOpStatus(Boolean.FALSE);
                }
            }
        }
    }

    /**
     * 考勤确认单状态已撤销时，标记为不执行并给出撤销提示
     */
    @Override
    public void checkStatusIsRevoked(List<AttConfirmRecordModel> recordModelList, boolean isConfirmOp) {
        for (AttConfirmRecordModel recordModel : recordModelList) {
            if (Boolean.TRUE.equals(recordModel.getOpStatus())) {
                // Only REVOKE stops a record here. A revoked record gets opStatus null, so callers
                // count it as not run rather than failed; isConfirmOp only chooses which message
                // text is used.
                if(AttConRecordStatusEnum.REVOKE != recordModel.getStatus()){
                    recordModel.setOpStatus(Boolean.TRUE);
                }else{
                    if(isConfirmOp){
                        recordModel.setMsg(AttConfirmKDString.getAttConfirmIsRevokedByConfirmOp());
                    }else{
                        recordModel.setMsg(AttConfirmKDString.getAttConfirmIsRevoked());
                    }
                    recordModel.setOpStatus(null);
                }
            }
        }
    }

    /**
     * 基于期间的考勤确认单对应的考勤期间无效时，标记为不执行并给出期间无效提示
     */
    @Override
    public void checkPerAttPeriodIsValidByPeriod(List<AttConfirmRecordModel> recordModelList, boolean isConfirmOp) {
        // Period ids are gathered from every record, including ones already rejected or not by
        // period, so a single query covers the batch.
        List<Long> perAttPeriodIds = recordModelList.stream().map(AttConfirmRecordModel::getPerAttPeriod).collect(Collectors.toList());

        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        queryParam.setExtendQFilter(new QFilter("id", "in", perAttPeriodIds));
        List<PerAttPeriod> periodAndStateInfos = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(queryParam);
        // Any requested id that the query does not return counts as invalid; e.g. ids 5 and 7
        // requested but only 5 returned means by-period records on 7 become not run (null).
        List<Long> effectivePerAttPeriodIds = periodAndStateInfos.stream().map(PerAttPeriod::getPrimaryId).collect(Collectors.toList());

        for (AttConfirmRecordModel recordModel : recordModelList) {
            // Records that are not BY_PERIOD pass through untouched, whatever period id they
            // carry.
            if(Boolean.TRUE.equals(recordModel.getOpStatus()) && AttConRecordTypeEnum.BY_PERIOD == recordModel.getType()){
                if (effectivePerAttPeriodIds.contains(recordModel.getPerAttPeriod())) {
                    recordModel.setOpStatus(Boolean.TRUE);
                } else {
                    if (isConfirmOp) {
                        recordModel.setMsg(AttConfirmKDString.getAttConfirmPerAttPeriodInvalidByConfirmOp());
                    } else {
                        recordModel.setMsg(AttConfirmKDString.getAttConfirmPerAttPeriodInvalid());
                    }
                    recordModel.setOpStatus(null);
                }
            }
        }
    }

    /**
     * 结束日期晚于档案日结日期（accountTo）时，确认失败
     */
    @Override
    public void checkAccountToAfterEndDate(List<AttConfirmRecordModel> recordModelList, boolean isConfirmOp) {
        List<Long> attFileBoIds = recordModelList.stream().map(AttConfirmRecordModel::getAttFile).collect(Collectors.toList());
        List<AttStateInfoBO> attStateInfoBOList = AttStateInfoService.getInstance().queryAttStateInfoByBoid(attFileBoIds);
        // The merge function keeps the first state info when a file boid appears twice, which
        // prevents toMap from throwing on duplicate keys.
        Map<Long, AttStateInfoBO> map = attStateInfoBOList.stream().collect(Collectors.toMap(AttStateInfoBO::getFileBoid, infoBo -> infoBo, (a, b) -> a));
        for (AttConfirmRecordModel recordModel : recordModelList) {
            if(Boolean.TRUE.equals(recordModel.getOpStatus())){
                long attFileId = recordModel.getAttFile();
                AttStateInfoBO attStateInfoBO = map.get(attFileId);
                // A file with no state info, or with no accountTo date, leaves the record
                // runnable.
                if(attStateInfoBO != null){
                    Date accountDate = attStateInfoBO.getAccountTo();
                    // The check fails only when the end date is strictly later than accountTo; an
                    // end date equal to accountTo passes. For example, an end date two days past
                    // accountTo fails with opStatus FALSE.
                    if(accountDate != null && recordModel.getEndDate().compareTo(accountDate) > 0){
                        if(isConfirmOp){
                            // On confirm the message separates by-date records from all other
                            // types; otherwise one shared message is used.
                            if(AttConRecordTypeEnum.BY_DATE == recordModel.getType()){
                                recordModel.setMsg(AttConfirmKDString.getUnableToConfirmCausePartialDatesNotAccountByDayConfirmOp());
                            }else{
                                recordModel.setMsg(AttConfirmKDString.getUnableToConfirmCausePartialDatesNotAccountByPeriodConfirmOp());
                            }
                        }else{
                            recordModel.setMsg(AttConfirmKDString.getUnableToConfirmCausePartialDatesNotAccount());
                        }
                        recordModel.setOpStatus(Boolean.FALSE);
                    } else {
                        recordModel.setOpStatus(Boolean.TRUE);
                    }
                }
            }
        }
    }

    /**
     * 考勤档案已废弃时，确认失败
     */
    @Override
    public void checkAttFileIsDiscard(List<AttConfirmRecordModel> recordModels) {
        Set<Long> fileBoIds = recordModels.stream().map(AttConfirmRecordModel::getAttFile).collect(Collectors.toSet());

        // The query asks only for the ids of current file versions among the records' files that
        // have usable status "-1"; every file it returns is treated as discarded.
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setSetBoIds(fileBoIds);
        queryParam.setBeCurrent(Boolean.TRUE);
        queryParam.setProperties("id");
        queryParam.setUsableStatus(Sets.newHashSet(new String[]{"-1"}));

        List<DynamicObject> fileBoDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        // If no file matches, the method returns early and leaves every opStatus as it was.
        if (CollectionUtils.isEmpty(fileBoDys)) {
            return;
        }

        List<Long> discardFileBoIds = fileBoDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());

        for (AttConfirmRecordModel recordModel : recordModels) {
            if (Boolean.TRUE.equals(recordModel.getOpStatus())) {
                if (discardFileBoIds.contains(recordModel.getAttFile())) {
                    recordModel.setMsg(AttConfirmKDString.confirmBillAttFileIsDiscard());
                    recordModel.setOpStatus(Boolean.FALSE);
                } else {
                    recordModel.setOpStatus(Boolean.TRUE);
                }
            }
        }
    }

    /**
     * 生成考勤确认单规则的生成范围日期检查：结束日期早于开始日期时返回提示
     */
    @Override
    public String checkGenRuleScopeDate(DynamicObject dy) {
        // An empty string means "no problem", both for a null rule object and for a valid scope.
        if (null == dy) {
            return "";
        }
        // Both scope ends are worked out by the rule service from month/day fields on the rule
        // object; if either comes back null, the comparison is skipped.
        Date startDate = AttConfirmRuleServiceImpl.getInstance().handleGenScopeByPeriod(dy, "startmonth", "startdays");
        Date endDate = AttConfirmRuleServiceImpl.getInstance().handleGenScopeByPeriod(dy, "endmonth", "enddays");
        // Equal start and end dates are accepted; only an end strictly before the start produces
        // the tip.
        if (null != startDate && null != endDate && endDate.before(startDate)) {
            return AttConfirmKDString.getCheckDateTips();
        }
        return "";
    }
    /**
     * 开始日期须晚于档案锁定日期（lockTo）
     */
    @Override
    public void checkStartDateIsAfterLockTo(List<AttConfirmRecordModel> recordModelList) {
        List<Long> attFileBoIds = recordModelList.stream().map(AttConfirmRecordModel::getAttFile).collect(Collectors.toList());
        List<AttStateInfoBO> attStateInfoBOList = AttStateInfoService.getInstance().queryAttStateInfoByBoid(attFileBoIds);
        Map<Long, AttStateInfoBO> map = attStateInfoBOList.stream().collect(Collectors.toMap(AttStateInfoBO::getFileBoid, infoBo -> infoBo, (a, b) -> a));
        for (AttConfirmRecordModel recordModel : recordModelList) {
            if(Boolean.TRUE.equals(recordModel.getOpStatus())){
                long attFileId = recordModel.getAttFile();
                AttStateInfoBO attStateInfoBO = map.get(attFileId);
                if(attStateInfoBO != null){
                    Date startDate = recordModel.getStartDate();
                    Date lockTo = attStateInfoBO.getLockTo();
                    // A start date equal to lockTo also fails, so the start must be strictly after
                    // lockTo. This check only ever sets FALSE and never resets a record to TRUE.
                    if(startDate != null && lockTo != null && startDate.compareTo(lockTo) <= 0){
                        recordModel.setOpStatus(Boolean.FALSE);
                        recordModel.setMsg(AttConfirmKDString.getStartDateIsAfterLockToTips(lockTo));
                    }
                }
            }
        }
    }
}
