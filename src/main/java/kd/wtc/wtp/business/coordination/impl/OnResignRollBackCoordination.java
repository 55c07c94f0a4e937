/*
 * Reverses a resignation by bringing an attendance file back into normal use. dataMapping loads
 * every record of the file identified by the wrapper's revert BoId. When the wrapper carries no
 * error, coordinationExecute reopens those records to the maximum end date and revises them. It
 * then rolls the file back to normal attendance, refreshes the attendance person's date range and
 * attendance periods, re-applies licence control and clears exception state, all in one
 * transaction.
 */
package kd.wtc.wtp.business.coordination.impl;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonSynService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.cert.AttFileCertService;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * @Description 冲销离职补数触发卡外线
 */
public class OnResignRollBackCoordination extends AttFileCoordination {
    private static final Log LOG = LogFactory.getLog(OnResignRollBackCoordination.class);

    @Override
    public Map<String, List<DynamicObject>> dataMapping(DynamicObject dy, TranChangeWrapper tranChangeWrapper) {
        // The map always contains the ATT_FILE entry, so coordinationExecute's isNotEmpty check on
        // the map passes even when no records were found.
        Map<String, List<DynamicObject>> dyMap = Maps.newHashMapWithExpectedSize(1);
        // 需要被更新的档案
        List<DynamicObject> attFileList = CoordinationHelper.getInstance().queryAttListByBoId(tranChangeWrapper.getRevertAttFileBoId());

        dyMap.put(ATT_FILE, attFileList);
        return dyMap;
    }

    @Override
    public List<OperationResult> coordinationExecute(DynamicObject dy, TranChangeWrapper tranChangeWrapper,
                                                     Map<String, List<DynamicObject>> dyMap) {
        List<OperationResult> resultList = Lists.newArrayListWithExpectedSize(1);
        OperationResult operationResult = new OperationResult();
        if (WTCCollections.isNotEmpty(dyMap)) {
            // A wrapper error set earlier skips all processing, and the result is added with
            // success false.
            if (StringUtil.isEmpty(tranChangeWrapper.getErrMsg())) {
                List<DynamicObject> attFileList = dyMap.get(ATT_FILE);
                // The person id and position-relation id are read from each record in list order,
                // so both lists line up with attFileList.
                List<Long> personIds = attFileList.stream()
                        .map(data -> data.getLong("person.id"))
                        .collect(Collectors.toList());
                List<Long> empPosIds = attFileList.stream()
                        .map(data -> WTCDynamicObjectUtils.getBaseDataId(data,"empposorgrel"))
                        .collect(Collectors.toList());

                // This passes null for the warning map, so unlike AttendPersonCoordination it
                // collects no person-data warnings.
                AttendPersonCurrResult attendPersonCurrResult =
                        AttendPersonSynService.getInstance().checkAndGetPersonData(personIds, empPosIds, null);

                // The ids needing licence handling are worked out before the records are modified
                // below.
                List<Long> personCertIds = AttFileCertService.getAddCertDealId(attFileList);
                TXHandle txHandle = TX.required();
                try {
                    // Success is set before any work is done. When a step fails, the exception
                    // propagates instead, so this result is never returned.
                    operationResult.setSuccess(true);
                    /**
                     * 冲销回写需要更新子记录的结束日期为最大时间
                     */
                    attFileList.forEach(data -> {
                        data.set("enddate", WTCHisServiceHelper.getMaxEndDate());
                    });

                    // Revision runs only after every record's end date has been changed, so all
                    // records are saved as reopened.
                    AttFileServiceImpl.getInstance().attFileRevise(attFileList.toArray(new DynamicObject[0]));


                    Set<Long> boIdSet = Collections.singleton(tranChangeWrapper.getRevertAttFileBoId());
                    // The rollback outcome is stored on the wrapper only when it is non-empty, so
                    // callers may find no rollback result there.
                    Map<String, Object> rollBackResult = AttFileServiceImpl.getInstance().rollBackFileToNormalAtt(boIdSet);
                    if (WTCCollections.isNotEmpty(rollBackResult)) {
                        tranChangeWrapper.setRollbackResult(rollBackResult);
                    }

                    // The earliest and latest dates are recomputed from the revised records before
                    // the attendance person is saved with them.
                    AttendPersonSynService.getInstance()
                            .setEarliestAndLatestDate(attFileList.toArray(new DynamicObject[0]), attendPersonCurrResult);
                    AttendPersonSynService.getInstance().updateAttPerson(attendPersonCurrResult);

                    Map<Long, Long> fileBoIdAndPersonIdMap = Maps.newHashMapWithExpectedSize(1);
                    // The file is mapped to the first record's person, which assumes every record
                    // belongs to one person. With no records, get(0) throws and the catch rolls
                    // everything back.
                    fileBoIdAndPersonIdMap.put(tranChangeWrapper.getRevertAttFileBoId(),personIds.get(0));
                    PerAttPeriodDataService.getInstance().processPerAttPeriod(null, fileBoIdAndPersonIdMap);

                    if (LOG.isInfoEnabled()) {
                        LOG.info("call CertService.certControlOfAttPerson personCertIds = {}", SerializationUtils.toJsonString(personCertIds));
                    }

                    // Licence control runs only when some ids were found, and it applies
                    // validation and application together.
                    if (WTCCollections.isNotEmpty(personCertIds)) {
                        CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", new HashSet<>(personCertIds), CertControlType.VALIDATORANDAPPLIED);
                    }

                    /**
                     * 清除例外信息
                     */
                    rollBackExcInfo(tranChangeWrapper.getRevertAttFileBoId());

                } catch (Exception e) {
                    // Any failure rolls back every step above, including revision and the person
                    // update, and is rethrown with the original exception and message.
                    txHandle.markRollback();
                    throw new KDBizException(e, new ErrorCode("", e.getMessage()));
                } finally {
                    txHandle.close();
                }
            } else {
                operationResult.setSuccess(false);
            }
            resultList.add(operationResult);
        }
        return resultList;
    }

    /**
     * When state info exists for the file, this clears its exception flag and both exception dates
     * in one update. When none exists, it does nothing.
     */
    private void rollBackExcInfo(Long fileBoId){
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(Collections.singletonList(fileBoId));
        if (!CollectionUtils.isEmpty(attStateInfoBOS)) {
            Map<Long, Map<String, Object>> fileBoIdWtteDyMap = Maps.newHashMapWithExpectedSize(1);
            List<Long> needUpdateFileBoIdList = Lists.newArrayListWithExpectedSize(1);

            Map<String, Object> newWtteDyMap = Maps.newHashMapWithExpectedSize(3);
            newWtteDyMap.put("isinfoexc", Boolean.FALSE);
            newWtteDyMap.put("excstartdate", null);
            newWtteDyMap.put("excenddate", null);
            //根据考勤档案boId保存考勤状态信息
            fileBoIdWtteDyMap.put(fileBoId,newWtteDyMap);
            needUpdateFileBoIdList.add(fileBoId);

            if (WTCMaps.isNotEmpty(fileBoIdWtteDyMap)) {
                AttStateInfoService.getInstance().updateExcInfo(fileBoIdWtteDyMap, needUpdateFileBoIdList);
            }
        }
    }

}
