/*
 * Withdraws attendance files when an onboarding is rolled back. dataMapping first checks that an
 * attendance person exists for the wrapper's person and then collects that person's employee file
 * records. On any failure it records an error message on the wrapper and returns an empty map.
 * coordinationExecute discards the collected files through CoordinationOperateExecutor when the
 * map carries them.
 */
package kd.wtc.wtp.business.coordination.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.coordination.IAttendPersonCoordination;
import kd.wtc.wtp.business.coordination.execute.CoordinationOperateExecutor;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * @Description 入职撤回卡外线插件
 */
public class OnBrdRollBackCoordination implements IAttendPersonCoordination {
    private static final Log LOG = LogFactory.getLog(OnBrdRollBackCoordination.class);


    /**
     * This is the single key that passes the file list from dataMapping to coordinationExecute.
     */
    private static final String ON_BRD_ROLLBACK_FILE_DATA = "ON_BRD_ROLLBACK_FILE_DATA";

    /**
     * 数据映射, 创建考勤包对应数据包
     *
     * @param dy                需要操作的资源表
     * @param tranChangeWrapper 入职业务数据
     * @return Map<String, List < DynamicObject>> map 数据包为key 数据为value
     */
    @Override
    public Map<String, List<DynamicObject>> dataMapping(DynamicObject dy, TranChangeWrapper tranChangeWrapper) {
        // The attendance person record is only checked for existence, and its fields are never
        // read.
        DynamicObject attPersonDy = new HRBaseServiceHelper("wtp_attendperson").
                queryOne(Long.valueOf(tranChangeWrapper.getPersonId()));
        if (attPersonDy == null) {
            tranChangeWrapper.setErrMsg(
                    ResManager.loadKDString("数据异常，无法查询对应考勤人数据。",
                            "AttendPersonCoordination_1", "wtc-wtp-business", new Object[0]));
            // An empty map makes coordinationExecute return an empty result list, so the error
            // message on the wrapper is the only trace of the failure.
            return Collections.emptyMap();
        }

        // The second argument is passed as null, and the files are looked up from the wrapper
        // alone.
        List<DynamicObject> fileDyList = CoordinationHelper.getInstance()
                .getEmployeeFileDyList(tranChangeWrapper, null);

        if (WTCCollections.isNotEmpty(fileDyList)) {
            Map<String, List<DynamicObject>> dyMap = Maps.newHashMapWithExpectedSize(3);
            dyMap.put(ON_BRD_ROLLBACK_FILE_DATA, fileDyList);
            return dyMap;
        }
        // This is reached when the person exists but no employee files are found. It sets a
        // different message from the missing-person case.
        tranChangeWrapper.setErrMsg(AttFileKDString.OnBrdRollBackNoEmployee());

        return Collections.emptyMap();
    }

    /**
     * 协同对象执行
     *
     * @param dy                需要操作的资源表
     * @param tranChangeWrapper 入职业务数据
     * @param dyMap             数据包为key 数据为value
     * @return List<OperationResult> 操作结果集，考勤卡外线，支持同时协同多张子表，每个子表成功或者失败作为一个元素
     */
    @Override
    public List<OperationResult> coordinationExecute(DynamicObject dy, TranChangeWrapper tranChangeWrapper, Map<String, List<DynamicObject>> dyMap) {
        // The result list holds at most one result, the discard outcome, and it is empty when the
        // map or the file list is empty.
        List<OperationResult> resultList = Lists.newArrayListWithExpectedSize(1);
        if (WTCCollections.isNotEmpty(dyMap)) {
            List<DynamicObject> fileDyList = dyMap.get(ON_BRD_ROLLBACK_FILE_DATA);
            if (WTCCollections.isNotEmpty(fileDyList)) {
                //撤回考勤档案
                OperationResult operationResult = CoordinationOperateExecutor.getInstance()
                        .discardAttFile(dy, tranChangeWrapper, fileDyList);
                resultList.add(operationResult);
            }
        }
        return resultList;
    }

}
