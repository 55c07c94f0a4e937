/*
 * Rolls selected attendance confirmation records back to the revoked status and reports how many
 * succeeded, failed or were not run. It loads the records by id, including ones flagged as not in
 * effect, marks every one as passing, then runs checks that may change that mark and a message.
 * Records still passing get revoker, revoke time and REVOKE status, their pushed messages are
 * retracted, and they are saved in one transaction together with history data for those whose
 * status before the rollback was not CONFIRM. Non-passing records become tip entries in the
 * result.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.IAttConfirmOpService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordTipsModel;

public class AttConfirmRollBackOpServiceImpl implements IAttConfirmOpService {


    private static final Log LOG = LogFactory.getLog(AttConfirmRollBackOpServiceImpl.class);

    /**
     * Resolves the managed instance from the application context.
     */
    public static AttConfirmRollBackOpServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttConfirmRollBackOpServiceImpl.class);
    }

    /**
     * 将考勤确认记录回退为撤销状态
     */
    @Override
    public AttConfirmRecordOpResult opAttConfirmRecord(AttConfirmRecordOpParam attConfirmRecordOpParam) {
        // The query uses only the given record ids and asks for not-in-effect records too, so ids
        // with no stored record are simply absent from the list.
        AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
        queryParam.setIds(attConfirmRecordOpParam.getAttConfirmRecordIds());
        queryParam.setQueryNotEffect(true);
        List<AttConfirmRecordModel> recordModels = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(queryParam);
        // Captures each record's status before the loop below changes it to REVOKE; on duplicate
        // ids the first value wins.
        Map<Long, AttConRecordStatusEnum> recordStatusMap = recordModels.stream().collect(Collectors.toMap(AttConfirmRecordModel::getId, AttConfirmRecordModel::getStatus, (a, b) -> a));
        List<AttConfirmRecordModel> successRecordModels = new ArrayList<>(10);
        int successCount = 0;
        int failedCount = 0;
        int notRunCount = 0;
        // Every record starts as passing; the checks that follow may change this mark and set a
        // message.
        recordModels.forEach(model -> {
            model.setOpStatus(Boolean.TRUE);
        });
        // Runs before the data status check, so a record can be marked by an earlier check and
        // then again by a later one.
        AttConfirmCheckServiceImpl.getInstance().checkStartDateIsAfterLockTo(recordModels);
        //检查审批业务数据状态，数据是否无效
        revokeDataStatusAndStatusValidate(recordModels);
        //检查回退的日期是否可以在周期内
        AttConfirmCheckServiceImpl.getInstance().checkPerAttPeriodIsValidByPeriod(recordModels, false);
        // Sized for the worst case, where no record passes.
        List<AttConfirmRecordTipsModel> attConfirmRecordTipsModels  = kd.wtc.wtbs.common.util.third.collect.Lists.newArrayListWithExpectedSize(recordModels.size());
        // The op status has three cases: TRUE is applied, FALSE counts as failed, and anything
        // else, such as null, counts as not run; both non-passing cases add a tip carrying the
        // record's message.
        for (AttConfirmRecordModel recordModel : recordModels) {
            if (Boolean.TRUE.equals(recordModel.getOpStatus())) {
                // Revoker and time are taken from the current user and clock at this point and
                // stored by the update below.
                recordModel.setRevoker(UserServiceHelper.getCurrentUserId());
                recordModel.setRevokeTime(new Date());
                recordModel.setStatus(AttConRecordStatusEnum.REVOKE);
                successRecordModels.add(recordModel);
                successCount++;
            } else if (Boolean.FALSE.equals(recordModel.getOpStatus())) {
                failedCount++;
                AttConfirmRecordTipsModel attConfirmRecordTipsModel = new AttConfirmRecordTipsModel(recordModel.getName(), recordModel.getPersonNum(),
                        recordModel.getStartDate(), recordModel.getEndDate(), recordModel.getMsg(), recordModel.getFileNumber()) ;
                attConfirmRecordTipsModels.add(attConfirmRecordTipsModel);
            } else {
                notRunCount++;
                AttConfirmRecordTipsModel attConfirmRecordTipsModel = new AttConfirmRecordTipsModel(recordModel.getName(), recordModel.getPersonNum(),
                        recordModel.getStartDate(), recordModel.getEndDate(), recordModel.getMsg(), recordModel.getFileNumber()) ;
                attConfirmRecordTipsModels.add(attConfirmRecordTipsModel);
            }
        }
        //撤回消息
        List<Long> successRecordModelIds = successRecordModels.stream().map(AttConfirmRecordModel::getId).collect(Collectors.toList());
        // Messages are retracted here, before and outside the transaction that follows.
        retractMessage(successRecordModelIds);
        // Joins or starts a transaction so the record update and history generation are saved or
        // dropped together.
        TXHandle txHandle = TX.required();
        try {
            AttConfirmHelper.getInstance().updateAttConfirmRecordData(successRecordModels);
            // Uses the status captured before the loop; records that were CONFIRM before the
            // rollback get no history data here.
            List<AttConfirmRecordModel> genAttConfirmBIllList = successRecordModels.stream().filter(model -> AttConRecordStatusEnum.CONFIRM != recordStatusMap.get(model.getId())).collect(Collectors.toList());
            AttConfirmHelper.getInstance().genAttConfirmBillHisData(genAttConfirmBIllList, true);
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.warn("AttConfirmRollBackOpServiceImpl error :", ex);
            throw new KDBizException(AttConfirmKDString.getSystemErrorTips());
        } finally {
            txHandle.close();
        }
        // For example, 5 loaded records with 3 passing, 1 discarded and 1 left with a null status
        // give total 5, success 3, fail 1 and not run 1.
        AttConfirmRecordOpResult result = new AttConfirmRecordOpResult();
        result.setTotalCount(recordModels.size());
        result.setSuccessCount(successCount);
        result.setFailCount(failedCount);
        result.setNoRunCount(notRunCount);
        result.setUnit(AttConfirmKDString.getOpResultUnitAttConfirmRecord());
        result.setName(AttConfirmKDString.getAttConfirmRecordText());
        result.setAttConfirmRecordTipsModels(attConfirmRecordTipsModels);
        result.setOp(AttConfirmRecordOpEnum.ROLLBACK);
        return result;
    }

    /**
     * 已废弃或无效的数据不能撤销
     */
    private void revokeDataStatusAndStatusValidate(List<AttConfirmRecordModel> recordModelList) {
        // Records with DISCARD or INVALID data status are marked failed, each with its own tip
        // text; other records keep their current mark.
        for (AttConfirmRecordModel recordModel : recordModelList) {
            if (AttConfirmDataStatusEnum.DISCARD == recordModel.getDataStatus()) {
                recordModel.setOpStatus(Boolean.FALSE);
                recordModel.setMsg(AttConfirmKDString.getAttConfirmRevokeByDiscardTips());
                // Skips the INVALID check so a discarded record keeps the discard message.
                continue;
            }
            if (AttConfirmDataStatusEnum.INVALID == recordModel.getDataStatus()) {
                recordModel.setOpStatus(Boolean.FALSE);
                recordModel.setMsg(AttConfirmKDString.getAttConfirmRevokeByInvalidTips());
            }
        }
    }

    private void retractMessage(List<Long> recordIds) {
        // Skips the push record query when nothing was applied.
        if (CollectionUtils.isEmpty(recordIds)) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_attconpushrecord");
        // Finds push records linked to the given confirmation records and loads only their message
        // ids.
        DynamicObject[] pushRecordDys = helper.queryOriginalArray("msgid", new QFilter[]{new QFilter("attconrecord", "in", recordIds)});
        List<Long> msgIds = Arrays.stream(pushRecordDys).map(dy -> dy.getLong("msgid")).collect(Collectors.toList());
        // Each message id is retracted through the message center, one call per push record.
        msgIds.forEach(MessageCenterServiceHelper::retractMessage);
    }

}
