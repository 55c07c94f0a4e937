/*
 * Synchronises one person's attendance data across several target entities under a per-person
 * distributed lock. dataMapping contributes nothing. coordinationExecute fetches the person's
 * current data through AttendPersonSynService and turns it into four lists: attendance person,
 * manage scope, department and position relation, and fertility info. It runs one operation per
 * non-empty list inside a transaction and collects one OperationResult for each.
 */
package kd.wtc.wtp.business.coordination.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonSynService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.coordination.IAttendPersonCoordination;
import kd.wtc.wtp.business.coordination.execute.CoordinationOperateExecutor;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;

/**
 * @Description 入职卡外线插件
 *   同步考勤人卡外线
 */
public class AttendPersonCoordination implements IAttendPersonCoordination {

    /**
     * Internal keys of the map built in coordinationExecute, one for each synchronised list. They
     * never leave this class.
     */
    private static String ATTEND_PERSON = "attendPerson";

    private static String EMP_POS_ORG_REL = "empPosOrgRel";

    private static String CMP_EMP= "cmpEmp";

    private static String CMP_FY = "cmpFy";

    private static final Log LOGGER = LogFactory.getLog(AttendPersonCoordination.class);

    /**
     * 数据映射, 创建考勤包对应数据包
     *
     * @param dy                需要操作资源表
     * @param tranChangeWrapper 入职业务数据
     * @return Map<String, List < DynamicObject>> map 数据包为key 数据为value
     */
    @Override
    public Map<String, List<DynamicObject>> dataMapping(DynamicObject dy, TranChangeWrapper tranChangeWrapper) {
        // This returns an empty map, because all data is gathered inside coordinationExecute
        // instead.
        return Collections.emptyMap();
    }

    /**
     * 协同对象执行
     *
     * @param dy                需要操作资源表
     * @param tranChangeWrapper 入职业务数据
     * @param dyMap             数据包为key 数据为value
     * @return List<OperationResult> 操作结果集，考勤卡外线，支持同时协同多张子表，每个子表成功或者失败作为一个元素
     */
    @Override
    public List<OperationResult> coordinationExecute(DynamicObject dy, TranChangeWrapper tranChangeWrapper, Map<String, List<DynamicObject>> dyMap) {
        long personId = tranChangeWrapper.getPersonId();
        // The key depends only on the person id, so two coordinations for the same person contend
        // for the same lock.
        String key = getLockKey(personId);
        DLock dLock = DLock.create(key);
        // try-with-resources closes the lock on every exit path, including exceptions thrown
        // inside.
        try (DLock dl = dLock) {
            // 尝试获取锁
            if (!dl.tryLock(60000)) {
                // 获取锁失败
                LOGGER.warn("AttendPersonCoordination coordinationExecute  can not get lock");
                // When tryLock returns false, the call aborts before any data is read or written.
                throw new KDBizException(ResManager.loadKDString("此人已存在正在执行的其他协同任务。", "CoordinationOperateExecutor_0", "wtc-wtp-business", new Object[0]));
            }

            // Every step below runs under this transaction handle. The catch marks it for rollback
            // and the finally always closes it.
            TXHandle txHandle = TX.requiresNew();
            try {
                // checkAndGetPersonData fills warnInfoMap with any problems it finds for the
                // person. Even one entry aborts the sync before anything is written.
                Map<Long, String> warnInfoMap = Maps.newHashMapWithExpectedSize(16);
                AttendPersonCurrResult attendPersonCurrResult = AttendPersonSynService.getInstance().checkAndGetPersonData(Collections.singletonList(tranChangeWrapper.getPersonId()), null, warnInfoMap);
                if (!warnInfoMap.isEmpty()) {
                    throw new KDBizException(ResManager.loadKDString("人员数据异常，无法协同。", "AttendPersonCoordination_0", "wtc-wtp-business", new Object[0]));
                }
                // All four lists are derived from the same current-person models, so the four
                // entities are synchronised from one consistent read.
                List<DynamicObject> attendPersonList = AttendPersonSynService.getInstance().dealAttendPerson(attendPersonCurrResult.getAttendPersonCurrModels(), false);
                List<DynamicObject> empPosOrgRelList = AttendPersonSynService.getInstance().dealEmpPosOrgRel(attendPersonCurrResult.getAttendPersonCurrModels(), false);
                List<DynamicObject> cmpEmpList = AttendPersonSynService.getInstance().dealCmPeMp(attendPersonCurrResult.getAttendPersonCurrModels(), false);
                List<DynamicObject> fertilityInfoList = AttendPersonSynService.getInstance().dealtFertilityInfoList(attendPersonCurrResult.getAttendPersonCurrModels(), false);
                // The incoming dyMap is replaced here, so nothing passed in by the caller reaches
                // the operations below.
                dyMap = Maps.newHashMapWithExpectedSize(3);
                dyMap.put(ATTEND_PERSON, attendPersonList);
                dyMap.put(CMP_EMP, cmpEmpList);
                dyMap.put(EMP_POS_ORG_REL, empPosOrgRelList);
                dyMap.put(CMP_FY, fertilityInfoList);

                // The result list holds between zero and four elements, one for each non-empty
                // list, in this order: attendance person, manage scope, department and position
                // relation, then fertility info.
                List<OperationResult> operationResultList = Lists.newArrayListWithExpectedSize(3);
                if (WTCCollections.isNotEmpty(dyMap)) {
                    List<DynamicObject> dys = dyMap.get(ATTEND_PERSON);
                    if (WTCCollections.isNotEmpty(dys)) {
                        // This runs operation "synattperson" on entity wtp_attendperson with the
                        // executor's ignore-warning option.
                        OperationResult operationResult = CoordinationOperateExecutor.getInstance()
                                .executeCoordinationOp(tranChangeWrapper,
                                        dy,
                                        dys,
                                        CoordinationOperateExecutor.getInstance().getIgnoreWarnOperateOption(),
                                        "synattperson",
                                        "wtp_attendperson");
                        operationResultList.add(operationResult);
                    }
                    dys = dyMap.get(CMP_EMP);
                    if (WTCCollections.isNotEmpty(dys)) {
                        // Only the first record is serialised to the log, and only when info
                        // logging is on, which keeps the log small for long lists.
                        if (LOGGER.isInfoEnabled() && dys.get(0) != null) {
                            LOGGER.info("AttEmpPosOrgRelSynOp AttendPersonCoordination " +
                                    "coordinationExecute wtp_managescope {}", SerializationUtils.toJsonString(dys.get(0)));
                        }
                        OperationResult operationResult = CoordinationOperateExecutor.getInstance()
                                .executeCoordinationOp(tranChangeWrapper,
                                        dy,
                                        dys,
                                        CoordinationOperateExecutor.getInstance().getIgnoreWarnOperateOption(),
                                        "synattcmp",
                                        "wtp_managescope");
                        operationResultList.add(operationResult);
                    }

                    dys = dyMap.get(EMP_POS_ORG_REL);
                    if (WTCCollections.isNotEmpty(dys)) {

                        if (LOGGER.isInfoEnabled() && dys.get(0) != null) {
                            LOGGER.info("AttEmpPosOrgRelSynOp AttendPersonCoordination " +
                                    "coordinationExecute wtp_depempjob {}", SerializationUtils.toJsonString(dys.get(0)));
                        }
                        OperationResult operationResult = CoordinationOperateExecutor.getInstance()
                                .executeCoordinationOp(tranChangeWrapper,
                                        dy,
                                        dys,
                                        CoordinationOperateExecutor.getInstance().getIgnoreWarnOperateOption(),
                                        "synattempposorgrel",
                                        "wtp_depempjob");
                        operationResultList.add(operationResult);
                    }

                    dys = dyMap.get(CMP_FY);
                    if (WTCCollections.isNotEmpty(dys)) {
                        // Fertility info is not sent through the executor. Instead, synAttFyDy is
                        // called by name on the IAttFileAndPersonOperateService business service.
                        OperationResult operationResult = WTCServiceHelper.invokeWtcWtpBizService("IAttFileAndPersonOperateService",
                                "synAttFyDy", new Object[]{dys});
                        operationResultList.add(operationResult);
                    }

                }
                return operationResultList;
            } catch (Exception e) {
                LOGGER.error(e);
                txHandle.markRollback();
                throw new KDBizException("AttendPersonCoordination coordinationExecute Error");
            } finally {
                txHandle.close();
            }
        }

    }


    /**
     * The id is joined with fixed prefix pieces, so each person gets a distinct key.
     */
    private String getLockKey(long personId) {
        return WTCStringUtils.joinStr(new String[]{"wtc", "_", "wtp", "_", "AttendPersonCoordination_", String.valueOf(personId)});
    }

}
