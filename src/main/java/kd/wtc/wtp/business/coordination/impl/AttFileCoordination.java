/*
 * Abstract base for attendance-file coordinations that forwards attendance file creation and
 * revision to the shared CoordinationOperateExecutor singleton. Subclasses inherit the public save
 * methods and supply dataMapping and coordinationExecute themselves. The protected helpers let
 * them build a current child record and copy schedule values, looked up for a file BoId and a day,
 * onto a new or revised record. Subclasses use ATT_FILE as the map key that carries file records
 * from dataMapping to coordinationExecute.
 */
package kd.wtc.wtp.business.coordination.impl;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.coordination.IAttFileCoordination;
import kd.wtc.wtp.business.coordination.execute.CoordinationOperateExecutor;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.model.coordination.CoordinationConfigModel;

/**
 * @Description 考勤档案抽象协同
 */
public abstract class AttFileCoordination implements IAttFileCoordination {

    /**
     * Map key shared by subclasses. OnResignRollBackCoordination puts the queried file records
     * under it in dataMapping and reads them back in coordinationExecute.
     */
    protected static String ATT_FILE = "attFile";

    /**
     * 新增考勤档案
     *
     * @param dyList 需要保存的考勤档案实体
     */
    @Override
    @Deprecated
    public OperationResult newAttFile(List<DynamicObject> dyList) {
        // A null or empty list returns null instead of an OperationResult, so callers must check
        // for null before reading success. The same guard applies to every save overload below.
        if (WTCCollections.isNotEmpty(dyList)) {
            return CoordinationOperateExecutor.getInstance().addAttFile(dyList, null);
        }
        return null;
    }

    /**
     * 修订考勤档案
     *
     * @param dyList 需要保存的考勤档案实体
     */
    @Override
    @Deprecated
    public OperationResult updateAttFile(List<DynamicObject> dyList) {
        if (WTCCollections.isNotEmpty(dyList)) {
            // Revision goes through updateAttFileAndSch rather than addAttFile. This overload
            // passes null where the two-argument form passes its configuration list.
            return CoordinationOperateExecutor.getInstance().updateAttFileAndSch(dyList, null);
        }
        return null;
    }

    /**
     * 新增考勤档案，带自定义卡外线配置
     *
     * @param dyList                    需要保存的考勤档案实体
     * @param coordinationConfigModelList 自定义卡外线配置
     */
    @Override
    @Deprecated
    public OperationResult newAttFile(List<DynamicObject> dyList, List<CoordinationConfigModel> coordinationConfigModelList) {
        if (WTCCollections.isNotEmpty(dyList)) {
            return CoordinationOperateExecutor.getInstance().addAttFile(dyList, coordinationConfigModelList);
        }
        return null;
    }

    /**
     * 新增考勤档案
     *
     * @param dyList             需要保存的考勤档案实体
     * @param dy                 需要资源表
     * @param tranChangeWrapper  入职业务数据
     */
    @Override
    public OperationResult newAttFile(List<DynamicObject> dyList , DynamicObject dy, TranChangeWrapper tranChangeWrapper) {
        // This is the non-deprecated creation path. It hands the executor the resource record and
        // the entry business data together with the records.
        if (WTCCollections.isNotEmpty(dyList)) {
            return CoordinationOperateExecutor.getInstance().addAttFile(dyList, dy, tranChangeWrapper);
        }
        return null;
    }


    /**
     * 修订考勤档案
     *
     * @param dyList                      需要保存的考勤档案实体
     * @param coordinationConfigModelList 自定义卡外线配置
     */
    @Override
    @Deprecated
    public OperationResult updateAttFile(List<DynamicObject> dyList, List<CoordinationConfigModel> coordinationConfigModelList) {
        if (WTCCollections.isNotEmpty(dyList)) {
            return CoordinationOperateExecutor.getInstance().updateAttFileAndSch(dyList, coordinationConfigModelList);
        }
        return null;
    }

    /**
     * 修订考勤档案
     *
     * @param dyList             需要保存的考勤档案实体
     * @param messageDy          需要资源表
     * @param tranChangeWrapper  入职业务数据
     */
    @Override
    public OperationResult updateAttFile(List<DynamicObject> dyList, DynamicObject messageDy, TranChangeWrapper tranChangeWrapper) {
        if (WTCCollections.isNotEmpty(dyList)) {
            // This is the revision counterpart of the three-argument newAttFile, and it passes the
            // same kind of resource record and wrapper.
            return CoordinationOperateExecutor.getInstance().updateAttFileAndSch(dyList, messageDy, tranChangeWrapper);
        }
        return null;
    }


    /**
     * 初始化当前在职子记录
     */
    protected DynamicObject initCurrentFile(TranChangeWrapper tranChangeWrapper) {
        // Building the record is delegated entirely to CoordinationHelper. The base class keeps no
        // state of its own, so every subclass gets the same result for the same wrapper.
        return CoordinationHelper.getInstance().initCurrentAttFile(tranChangeWrapper);
    }

    /**
     * 填充根据 某个日期查询出来的排班布尔值
     *
     * @param newAttFile           新建或 修订的子记录
     * @param prop                 需要填充的字段
     * @param attFileScheduleEnum  考勤档案排班类型
     * @param day                  查询日期
     * @param boId                 档案BoId
     */
    protected void fillAttFileScheduleEnum(DynamicObject newAttFile, String prop,
                                            AttFileScheduleEnum attFileScheduleEnum,
                                            Date day, Long boId) {
        // The schedule record is looked up by file BoId, day and schedule type, and the lookup
        // runs on every call.
        DynamicObject attFileScheduleDy = CoordinationHelper.getInstance()
                .queryAttFileScheduleByAttFileIdAndDay(boId, day, attFileScheduleEnum);
        // A found, non-null value always overwrites whatever newAttFile already holds in prop. A
        // missing record or a null value leaves the target unchanged.
        if (attFileScheduleDy != null && attFileScheduleDy.get(prop) != null) {
            newAttFile.set(prop, attFileScheduleDy.get(prop));
        }
    }

    /**
     * 填充根据 某个日期查询出来的排班布尔值(非空)
     *
     * @param newAttFile           新建或 修订的子记录
     * @param prop                 需要填充的字段
     * @param attFileScheduleEnum  考勤档案排班类型
     * @param day                  查询日期
     * @param boId                 档案BoId
     */
    protected void fillAttFileScheduleEnumIfNotNull(DynamicObject newAttFile, String prop,
                                           AttFileScheduleEnum attFileScheduleEnum,
                                           Date day, Long boId) {
        // The lookup runs even when the target already has a value, although its result is then
        // discarded.
        DynamicObject attFileScheduleDy = CoordinationHelper.getInstance()
                .queryAttFileScheduleByAttFileIdAndDay(boId, day, attFileScheduleEnum);
        // The copy happens only when the target is null or an empty String. For example, a target
        // of "" takes the schedule value, while a target holding Boolean false is neither null nor
        // a String, so it is kept.
        if ((newAttFile.get(prop) == null || (newAttFile.get(prop) instanceof String &&
                WTCStringUtils.isEmpty(newAttFile.getString(prop))))
                && attFileScheduleDy != null && attFileScheduleDy.get(prop) != null) {
            newAttFile.set(prop, attFileScheduleDy.get(prop));
        }
    }

}
