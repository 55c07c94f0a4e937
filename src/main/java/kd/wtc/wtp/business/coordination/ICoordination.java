package kd.wtc.wtp.business.coordination;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;

/**
 * One coordination of an HR event to attendance data: map the event to the rows to write, then write them.
 */
public interface ICoordination {
    Map<String, List<DynamicObject>> dataMapping(DynamicObject dy, TranChangeWrapper tranChangeWrapper);

    default void beforeExecute(DynamicObject dy, TranChangeWrapper tranChangeWrapper, Map<String, List<DynamicObject>> dyMap) {
    }

    List<OperationResult> coordinationExecute(DynamicObject dy, TranChangeWrapper tranChangeWrapper, Map<String, List<DynamicObject>> dyMap);
}
