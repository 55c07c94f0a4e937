/* Stand-in for the platform's attendance-person result: the wtp_attendperson rows to write. */
package kd.wtc.wtbs.business.model.attendperson;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class AttendPersonCurrResult {
    private final List<DynamicObject> attendPersons;

    public AttendPersonCurrResult(List<DynamicObject> attendPersons) {
        this.attendPersons = attendPersons;
    }

    public List<DynamicObject> getAttendPersons() {
        return attendPersons;
    }

    /** The persons' rows that the sync builds the attendance-person data from. */
    public List<DynamicObject> getAttendPersonCurrModels() {
        return attendPersons;
    }
}
