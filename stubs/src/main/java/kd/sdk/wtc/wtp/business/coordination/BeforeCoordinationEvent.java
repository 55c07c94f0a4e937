/* Stand-in for the platform's coordination extension SDK: the event before a run; a plugin may stop the run. */
package kd.sdk.wtc.wtp.business.coordination;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeCoordinationEvent {
    private final CoreCoordinationParam coreCoordinationParam;
    private final DynamicObject coordinationLog;
    private final boolean stopCoordination;

    public BeforeCoordinationEvent(CoreCoordinationParam coreCoordinationParam, DynamicObject coordinationLog, boolean stopCoordination) {
        this.coreCoordinationParam = coreCoordinationParam;
        this.coordinationLog = coordinationLog;
        this.stopCoordination = stopCoordination;
    }

    public CoreCoordinationParam getCoreCoordinationParam() {
        return coreCoordinationParam;
    }

    public DynamicObject getCoordinationLog() {
        return coordinationLog;
    }

    public boolean isStopCoordination() {
        return stopCoordination;
    }
}
