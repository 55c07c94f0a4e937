/*
 * Declares the life cycle of a coordination task. The task is created from a log row, marked as
 * manual or not. The returned response and the log are then passed to beforeExecute and execute.
 * The result map is recorded through afterExecute, and tasks can be discarded by id.
 */
package kd.wtc.wtp.business.coordination;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.common.model.ResultMap;
import kd.wtc.wtp.common.model.coordination.CoordinationTaskResponse;
import kd.wtc.wtp.enums.coordination.CoordinationExecutionStatusEnum;

/**
 * The task row of a coordination log (wtp_coordinationtask): create, execute, record the outcome, discard.
 */
public interface ICoordinationTask {
    CoordinationTaskResponse createTask(DynamicObject logDy, boolean ifManual);

    void beforeExecute(CoordinationTaskResponse taskResponse, DynamicObject logDy);

    void execute(CoordinationTaskResponse taskResponse, DynamicObject logDy);

    void afterExecute(CoordinationTaskResponse taskResponse, ResultMap<CoordinationExecutionStatusEnum> data);

    void discardTask(List<Object> taskIds);
}
