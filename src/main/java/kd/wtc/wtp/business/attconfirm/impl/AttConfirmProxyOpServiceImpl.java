/*
 * Confirms attendance confirmation records, either by the receiver (COMFIRM) or on someone's
 * behalf (PROXY), and reports how many succeeded, failed or were not run. Records come from the
 * parameter, or are loaded by id including records that are not yet effective. Every record is
 * first reset to runnable, then run through a data-status screen and the shared check service.
 * Records that are still runnable are stamped as confirmed and saved in one transaction, together
 * with history data and advanced file lock dates. The counts and per-record tips come from each
 * record's final opStatus: null means not run, FALSE failed, TRUE succeeded.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.IAttConfirmOpService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordModeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordTipsModel;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class AttConfirmProxyOpServiceImpl implements IAttConfirmOpService {
    private static final Log LOG = LogFactory.getLog(AttConfirmProxyOpServiceImpl.class);

    /**
     * The instance is fetched from the application context as a bean, not held in a static field.
     */
    public static AttConfirmProxyOpServiceImpl getInstance() {
        return (AttConfirmProxyOpServiceImpl) WTCAppContextHelper.getBean(AttConfirmProxyOpServiceImpl.class);
    }

    @Override
    public AttConfirmRecordOpResult opAttConfirmRecord(AttConfirmRecordOpParam attConfirmRecordOpParam) {
        List<AttConfirmRecordModel> recordModelList = attConfirmRecordOpParam.getAttConfirmRecordModelList();

        // An empty or null model list falls back to the id list; when that is also null, an empty
        // result is returned without any query.
        if (CollectionUtils.isEmpty(recordModelList)) {
            //若入参考勤确认记录id列表不为空，则按id查询考勤确认记录（含未生效记录）
            if (attConfirmRecordOpParam.getAttConfirmRecordIds() == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("inputParam AttConfirmRecordModelList is null.");
                }
                return new AttConfirmRecordOpResult();
            } else {
                AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
                queryParam.setIds(attConfirmRecordOpParam.getAttConfirmRecordIds());
                queryParam.setQueryNotEffect(true);
                queryParam.setQueryNotEffect(true);
                recordModelList = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(queryParam);
            }
        }
        // The query by ids can also come back empty, and then an empty result is returned as well.
        if (CollectionUtils.isEmpty(recordModelList)) {
            return new AttConfirmRecordOpResult();
        }

        // Every record starts as runnable, overwriting any opStatus it arrived with, so that the
        // checks below (which act only on TRUE) see the whole batch.
        recordModelList.forEach(model -> model.setOpStatus(Boolean.TRUE));

        // This screen must run before the shared checks; records it marks FALSE are skipped by
        // them and are counted as failed, not as not run.
        proxyDataStatusAndStatusValidate(recordModelList);

        // 校验流程
        AttConfirmCheckServiceImpl instance = AttConfirmCheckServiceImpl.getInstance();
        instance.checkStatusIsRevoked(recordModelList, true);
        instance.checkAttFileIsDiscard(recordModelList);
        // Only a receiver confirmation requires the current user to be the receiver; proxy
        // confirmation skips this check.
        if (AttConfirmRecordOpEnum.COMFIRM == attConfirmRecordOpParam.getOp()) {
            instance.checkReceiverIsEqualToCurrentUser(recordModelList);
        }
        instance.checkPerAttPeriodIsValidByPeriod(recordModelList, true);
        instance.checkAccountToAfterEndDate(recordModelList, true);

        // The checked list is written back into the parameter, so the caller sees the per-record
        // opStatus and messages.
        attConfirmRecordOpParam.setAttConfirmRecordModelList(recordModelList);
        // 统计结果并在事务中保存数据
        int successCount = 0;
        int failedCount = 0;
        int notRunCount = 0;
        List<AttConfirmRecordTipsModel> attConfirmRecordTipsModels = Lists.newArrayListWithExpectedSize(recordModelList.size());
        List<AttConfirmRecordModel> successRecordModels = new ArrayList<>(recordModelList.size());

        for (AttConfirmRecordModel recordModel : recordModelList) {
            Boolean opStatus = recordModel.getOpStatus();
            // A null status comes from the revoked or invalid-period checks; such records are
            // tipped but counted as not run.
            if (opStatus == null) {
                notRunCount += 1;
                attConfirmRecordTipsModels.add(new AttConfirmRecordTipsModel(recordModel.getName(),
                        recordModel.getPersonNum(), recordModel.getStartDate(), recordModel.getEndDate(), recordModel.getMsg(),
                        recordModel.getFileNumber()));
                continue;
            }
            if (opStatus) {
                // A confirmer of 0 is treated as unset and replaced with the current user; a
                // confirmer, time or mode already present is kept.
                if (recordModel.getConFirmer() == 0) {
                    recordModel.setConFirmer(UserServiceHelper.getCurrentUserId());
                }
                if (recordModel.getConfirmTime() == null) {
                    recordModel.setConfirmTime(new Date());
                }
                if(recordModel.getConfirmMode() == null){
                    // Ops other than COMFIRM and PROXY leave the confirm mode null.
                    if (AttConfirmRecordOpEnum.COMFIRM == attConfirmRecordOpParam.getOp()) {
                        recordModel.setConfirmMode(AttConRecordModeEnum.RECEIVER_CONFIRM);
                    } else if (AttConfirmRecordOpEnum.PROXY == attConfirmRecordOpParam.getOp()) {
                        recordModel.setConfirmMode(AttConRecordModeEnum.HR_CONFIRM);
                    }
                }
                recordModel.setStatus(AttConRecordStatusEnum.CONFIRM);
                successRecordModels.add(recordModel);
                successCount += 1;
            } else {
                failedCount += 1;
                attConfirmRecordTipsModels.add(new AttConfirmRecordTipsModel(recordModel.getName(),
                        recordModel.getPersonNum(), recordModel.getStartDate(), recordModel.getEndDate(), recordModel.getMsg(),
                        recordModel.getFileNumber()));
            }
        }

        // All writes below share one required transaction, so the record update, the history data
        // and the lock dates commit or roll back together.
        TXHandle txHandle = TX.required();
        try {
            AttConfirmHelper.getInstance().updateAttConfirmRecordData(successRecordModels);
            AttConfirmHelper.getInstance().genAttConfirmBillHisData(successRecordModels, true);
            // 按确认记录的结束日期更新档案锁定日期
            List<Long> attFileBoIds = successRecordModels.stream().map(AttConfirmRecordModel::getAttFile).collect(Collectors.toList());
            List<AttStateInfoBO> attStateInfoBOList = AttStateInfoService.getInstance().queryAttStateInfoByBoid(attFileBoIds);
            Map<Long, AttStateInfoBO> attStateInfoBoMap = attStateInfoBOList.stream().collect(Collectors.toMap(AttStateInfoBO::getFileBoid, infoBo -> infoBo, (a, b) -> a));
            // 只处理开启确认锁定且结束日期晚于当前锁定日期的记录
            Map<Long, Date> recordModelMap = successRecordModels.stream()
                    .filter(AttConfirmRecordModel::isConfirmLock)
                    .filter(model -> model.getEndDate() != null
                            && attStateInfoBoMap.get(model.getAttFile()) != null
                            && (attStateInfoBoMap.get(model.getAttFile()).getLockTo() == null
                            || model.getEndDate().compareTo(attStateInfoBoMap.get(model.getAttFile()).getLockTo()) > 0))
                    .collect(Collectors.toMap(AttConfirmRecordModel::getAttFile, AttConfirmRecordModel::getEndDate, (a, b) -> a));

            AttStateInfoService.getInstance().lockTo(recordModelMap);
        } catch (Exception ex) {
            // Any failure rolls back the whole batch and is rethrown as a business exception with
            // a generic system-error tip; the counts computed above are never returned in that
            // case.
            txHandle.markRollback();
            LOG.warn("AttConfirmProxyOpServiceImpl error :", ex);
            throw new KDBizException(AttConfirmKDString.getSystemErrorTips());
        } finally {
            txHandle.close();
        }

        AttConfirmRecordOpResult opResult = new AttConfirmRecordOpResult();
        opResult.setTotalCount(recordModelList.size());
        opResult.setSuccessCount(successCount);
        opResult.setFailCount(failedCount);
        opResult.setNoRunCount(notRunCount);

        opResult.setUnit(AttConfirmKDString.getOpResultUnitAttConfirmRecord());
        opResult.setName(AttConfirmKDString.getAttConfirmRecordText());
        opResult.setAttConfirmRecordTipsModels(attConfirmRecordTipsModels);
        // The result reports COMFIRM only for a receiver confirmation; any other op is reported as
        // PROXY.
        opResult.setOp(AttConfirmRecordOpEnum.COMFIRM == attConfirmRecordOpParam.getOp()
                ? AttConfirmRecordOpEnum.COMFIRM : AttConfirmRecordOpEnum.PROXY);
        return opResult;
    }

    /**
     * 代理确认前的数据状态与确认状态校验：
     * 废弃数据、失效数据、已撤销、已确认的记录均标记为失败并给出对应提示
     */
    private void proxyDataStatusAndStatusValidate(List<AttConfirmRecordModel> recordModelList) {
        // Only DISCARD, INVALID, and EFFECT records that are revoked or already confirmed are
        // rejected. Every other combination keeps opStatus TRUE for the later checks.
        for (AttConfirmRecordModel recordModel : recordModelList) {
            if (AttConfirmDataStatusEnum.DISCARD == recordModel.getDataStatus()) {
                setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmProxyByDiscardTips());
            } else if (AttConfirmDataStatusEnum.INVALID == recordModel.getDataStatus()) {
                setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmProxyByInvalidTips());
            } else if (AttConfirmDataStatusEnum.EFFECT == recordModel.getDataStatus()) {
                if (AttConRecordStatusEnum.REVOKE == recordModel.getStatus()) {
                    setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmProxyByRevokedTips());
                } else if (AttConRecordStatusEnum.CONFIRM == recordModel.getStatus()) {
                    setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmProxyByConfirmedTips());
                }
            }
        }
    }

    /**
     * Rejections here use FALSE rather than null, so these records count as failed in the result.
     */
    private void setFailedOpStatusAndMsg(AttConfirmRecordModel recordModel, String attConfirmDiscardTips) {
        recordModel.setOpStatus(Boolean.FALSE);
        recordModel.setMsg(attConfirmDiscardTips);
    }
}
