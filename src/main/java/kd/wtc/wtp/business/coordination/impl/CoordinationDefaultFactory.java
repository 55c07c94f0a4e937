package kd.wtc.wtp.business.coordination.impl;

import kd.wtc.wtp.business.coordination.ICoordination;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;

/**
 * Picks the coordination of a log: entry withdrawn (message action 1210) discards the employee's files,
 * resignation withdrawn (1110) reopens the file, a resignation makes a new file version, a personal-info change
 * syncs the name on the current file and the attendance person, every other subscribed event runs the rules.
 */
public class CoordinationDefaultFactory {
    public ICoordination getNeedCoordination(TranChangeWrapper tranChangeWrapper) {
        if (tranChangeWrapper.getMsgActionId() == 1210L) {
            return new OnBrdRollBackCoordination();
        }
        if (tranChangeWrapper.getMsgActionId() == 1110L) {
            return new OnResignRollBackCoordination();
        }
        CoordinationHelper helper = CoordinationHelper.getInstance();
        tranChangeWrapper.setOnlySyncName(helper.checkIfPersonChange(tranChangeWrapper.getMsgSubNo()));
        if (helper.checkIfPersonChange(tranChangeWrapper.getMsgSubNo()) || helper.checkIfResign(tranChangeWrapper.getMsgSubNo())) {
            return new UpdateAttFileCoordination();
        }
        return new RuleCoordination();
    }

    public ICoordination makeAttendPersonCoordination(TranChangeWrapper tranChangeWrapper) {
        return new AttendPersonCoordination();
    }
}
