/* Stand-in for the platform's coordination extension SDK: one operation of a run; a plugin may change its key, entity and rows. */
package kd.sdk.wtc.wtp.business.coordination;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ExecutingCoordinationEvent {
    private final String operationKey;
    private final String entityNumber;
    private final CoreCoordinationParam coreCoordinationParam;
    private final DynamicObject coordinationLog;
    private final List<DynamicObject> exeOpDyList;

    public ExecutingCoordinationEvent(String operationKey, String entityNumber, DynamicObject coordinationLog, List<DynamicObject> exeOpDyList) {
        this(operationKey, entityNumber, null, coordinationLog, exeOpDyList);
    }

    public ExecutingCoordinationEvent(String operationKey, String entityNumber, CoreCoordinationParam coreCoordinationParam,
            DynamicObject coordinationLog, List<DynamicObject> exeOpDyList) {
        this.operationKey = operationKey;
        this.entityNumber = entityNumber;
        this.coreCoordinationParam = coreCoordinationParam;
        this.coordinationLog = coordinationLog;
        this.exeOpDyList = exeOpDyList;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public CoreCoordinationParam getCoreCoordinationParam() {
        return coreCoordinationParam;
    }

    public DynamicObject getCoordinationLog() {
        return coordinationLog;
    }

    public List<DynamicObject> getExeOpDyList() {
        return exeOpDyList;
    }
}
