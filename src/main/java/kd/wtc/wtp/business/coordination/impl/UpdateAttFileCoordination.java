/*
 * Turns a person change message into an updated attendance file and saves it. dataMapping returns
 * a map under ATT_FILE that holds one of two things: the current file with its name patched in
 * place, or a new wtp_attfilebase object copied from it and dated from the change's effect time.
 * coordinationExecute stamps the change code as sourcetype and passes the list to the inherited
 * updateAttFile. When the wrapper's onlySyncName flag is set, execution instead revises the files
 * and then runs an attend-person coordination with the same message and wrapper.
 */
package kd.wtc.wtp.business.coordination.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.coordination.ICoordination;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.enums.coordination.SubscribeEnum;

public class UpdateAttFileCoordination extends AttFileCoordination{
    private static final Log LOG = LogFactory.getLog(UpdateAttFileCoordination.class);

    /**
     * The name-only shortcut needs both onlySyncName and the PERSON_ATTACHE_INFO_MDF code. With
     * the flag but another code, the new-version path below runs.
     */
    @Override
    public Map<String, List<DynamicObject>> dataMapping(DynamicObject dy, TranChangeWrapper tranChangeWrapper) {
        // 当前有效现有考勤档案
        DynamicObject currentAttFile = initCurrentFile(tranChangeWrapper);
        String msgSubNo = tranChangeWrapper.getMsgSubNo();
        Map<String, List<DynamicObject>> dyMap = Maps.newHashMapWithExpectedSize(1);
        // With no current file the map stays empty. coordinationExecute then saves nothing, or
        // records a failed result on the name-only path.
        if (currentAttFile != null) {
            // 同步姓名
            if (tranChangeWrapper.getOnlySyncName() && SubscribeEnum.PERSON_ATTACHE_INFO_MDF.getCode().equals(msgSubNo)) {
                currentAttFile.set("name", tranChangeWrapper.getHrPiPerson().get("name"));
                currentAttFile.set("textname", tranChangeWrapper.getHrPiPerson().get("name"));

                dyMap.put(ATT_FILE, Collections.singletonList(currentAttFile));
                return dyMap;
            }
            // 按业务操作时间生成新的档案数据
            HRBaseServiceHelper attFileServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
            DynamicObject updateAttFile = attFileServiceHelper.generateEmptyDynamicObject();
            // Fields in the history ignore set are not copied and keep the values
            // generateEmptyDynamicObject gave them.
            HRDynamicObjectUtils.copy(currentAttFile, updateAttFile, WTCHisServiceHelper.getHisIgnoreKeysSet());
            if (SubscribeEnum.RESIGN.getCode().equals(msgSubNo)) {
                // 离职生效考勤状态为离职
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_attendtag");
                DynamicObject attend = hrBaseServiceHelper.loadSingle(AttendEnum.LEAVE.getId());
                updateAttFile.set("atttag", attend);
            } else if (SubscribeEnum.PERSON_ATTACHE_INFO_MDF.getCode().equals(msgSubNo)) {
                // 修改姓名
                updateAttFile.set("name", tranChangeWrapper.getHrPiPerson().get("name"));
            }
            LOG.info("coordination log attFileId: {0} endDate: {1}", currentAttFile.getLong("id"), currentAttFile.getDate("enddate"));
            // 开始日期设置为操作日期
            updateAttFile.set("bsed", tranChangeWrapper.getEffectTime());
            // The new version runs from the effect date, as zeroed by getEffectTime, to the
            // current version's end date. The current object itself is not changed on this path.
            updateAttFile.set("bsled", currentAttFile.getDate("enddate"));
            dyMap.put(ATT_FILE, Collections.singletonList(updateAttFile));
        }
        return dyMap;
    }

    @Override
    public List<OperationResult> coordinationExecute(DynamicObject messageDy, TranChangeWrapper tranChangeWrapper, Map<String, List<DynamicObject>> dyMap) {
        List<OperationResult> resultList = Lists.newArrayListWithExpectedSize(1);
        // Name-only changes bypass the emptiness checks below, and handleOnlySyncName records its
        // own failure when no file was mapped.
        if (tranChangeWrapper.getOnlySyncName()) {
            return handleOnlySyncName(messageDy, tranChangeWrapper, dyMap, resultList);
        }
        if (WTCCollections.isNotEmpty(dyMap)) {
            List<DynamicObject> attFileList = dyMap.get(ATT_FILE);
            if (WTCCollections.isNotEmpty(attFileList)) {
                // 若消息编码不为空，则赋值消息来源类型
                if (WTCStringUtils.isNotEmpty(tranChangeWrapper.getMsgSubNo())) {
                    for (DynamicObject dynamicObject : attFileList) {
                        dynamicObject.set("sourcetype", tranChangeWrapper.getMsgSubNo());
                    }
                }
                // Only one result is added, however many files the list holds, since the whole
                // list goes to updateAttFile in one call.
                resultList.add(updateAttFile(attFileList, messageDy, tranChangeWrapper));
            }
        }
        return resultList;
    }

    /**
     * Saves the name-patched files via attFileRevise, then builds the attend-person coordination
     * and runs its dataMapping and coordinationExecute. Its results are appended after any earlier
     * ones.
     */
    private List<OperationResult> handleOnlySyncName(DynamicObject messageDy, TranChangeWrapper tranChangeWrapper, Map<String, List<DynamicObject>> dyMap, List<OperationResult> resultList) {
        List<DynamicObject> attFiles = checkOperationResult(dyMap, resultList);
        if (CollectionUtils.isEmpty(attFiles)) {
            return resultList;
        }
        try {
            AttFileServiceImpl.getInstance().attFileRevise(attFiles.toArray(new DynamicObject[0]));
            CoordinationDefaultFactory factory = new CoordinationDefaultFactory();
            ICoordination iCoordination = factory.makeAttendPersonCoordination(tranChangeWrapper);
            // This empties the caller's map. The new mapping lives only in the local variable, so
            // after return the caller sees an empty map.
            dyMap.clear();
            dyMap = iCoordination.dataMapping(messageDy, tranChangeWrapper);
            List<OperationResult> operationResultList = iCoordination.coordinationExecute(messageDy, tranChangeWrapper, dyMap);
            resultList.addAll(operationResultList);
            return resultList;
        } catch (Exception ex) {
            LOG.error("UpdateAttFileCoordination#handleOnlySyncName#error", ex);
            throw new KDBizException("UpdateAttFileCoordination#handleOnlySyncName#error");
        }

    }

    /**
     * On a missing or empty ATT_FILE list, adds one unsuccessful OperationResult with no message
     * and returns the list as found, which may be null.
     */
    private List<DynamicObject> checkOperationResult(Map<String, List<DynamicObject>> dyMap, List<OperationResult> resultList) {
        List<DynamicObject> attFiles = dyMap.get(ATT_FILE);
        if (CollectionUtils.isEmpty(attFiles)) {
            OperationResult operationResult = new OperationResult();
            operationResult.setSuccess(false);
            resultList.add(operationResult);
        }
        return attFiles;
    }

}
