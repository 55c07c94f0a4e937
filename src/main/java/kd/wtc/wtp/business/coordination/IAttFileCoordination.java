package kd.wtc.wtp.business.coordination;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.model.coordination.CoordinationConfigModel;

/**
 * description: 考勤档案事件处理接口
 *
 */
public interface IAttFileCoordination extends ICoordination {
    /**
     * 新增考勤档案
     *
     * @param fileDys 考勤人员数据行
     * @return 操作结果
     */
    @Deprecated
    OperationResult newAttFile(List<DynamicObject> fileDys);

    /**
     * 更新考勤档案
     *
     * @param attFileDys 考勤档案实体数据行
     * @return 操作结果
     */
    @Deprecated
    OperationResult updateAttFile(List<DynamicObject> attFileDys);

    /**
     * 新增考勤档案
     *
     * @param fileDys             bos_attfile实体数据行
     * @param coordinationConfigs 协同配置实体数据行
     * @return 操作结果
     */
    @Deprecated
    OperationResult newAttFile(List<DynamicObject> fileDys, List<CoordinationConfigModel> coordinationConfigs);

    /**
     * 新增考勤档案
     * 任职记录触发的考勤档案新增
     *
     * @param fileDys 考勤人员数据行
     * @return 处理结果
     */
    OperationResult newAttFile(List<DynamicObject> fileDys, DynamicObject coordinationLog, TranChangeWrapper tranChangeWrapper);

    /**
     * 更新考勤档案
     *
     * @param attFileDys          bos_attfile实体数据行
     * @param coordinationConfigs 协同配置实体数据行
     * @return 操作结果
     */
    @Deprecated
    OperationResult updateAttFile(List<DynamicObject> attFileDys, List<CoordinationConfigModel> coordinationConfigs);

    /**
     * 更新考勤档案
     * 任职记录触发的考勤档案变更
     *
     * @param attFileDys 考勤档案实体数据行
     * @return 处理结果
     */
    OperationResult updateAttFile(List<DynamicObject> attFileDys, DynamicObject coordinationLog, TranChangeWrapper tranChangeWrapper);

}
