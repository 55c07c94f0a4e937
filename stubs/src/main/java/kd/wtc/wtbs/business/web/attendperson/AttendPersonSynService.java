/*
 * Stand-in for the platform's attendance-person sync: the persons' wtp_attendperson rows (made for a person
 * that has none), their earliest and latest attendance dates from the file versions, then saved.
 */
package kd.wtc.wtbs.business.web.attendperson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import standin.Store;

public class AttendPersonSynService {
    private static final AttendPersonSynService INSTANCE = new AttendPersonSynService();

    public static AttendPersonSynService getInstance() {
        return INSTANCE;
    }

    public AttendPersonCurrResult checkAndGetPersonDataCustom(List<Long> personIds, List<Long> empPosOrgRelIds, Object option,
                                                              Map<String, Object> custom) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Long personId : personIds) {
            List<DynamicObject> found = Store.find("wtp_attendperson", new QFilter("id", "=", personId));
            DynamicObject row = found.isEmpty() ? new DynamicObject() : found.get(0);
            row.set("id", personId);
            rows.add(row);
        }
        return new AttendPersonCurrResult(rows);
    }

    /** Earliest start and latest end of each person's file versions. */
    public void setEarliestAndLatestDate(DynamicObject[] files, AttendPersonCurrResult result) {
        for (DynamicObject person : result.getAttendPersons()) {
            Date earliest = null;
            Date latest = null;
            for (DynamicObject file : files) {
                if (file.getLong("attperson.id") == person.getLong("id") && !"-1".equals(file.getString("usablestatus"))) {
                    Date start = file.getDate("startdate");
                    Date end = file.getDate("enddate");
                    earliest = earliest == null || (start != null && start.before(earliest)) ? start : earliest;
                    latest = latest == null || (end != null && end.after(latest)) ? end : latest;
                }
            }
            person.set("earliestattenddate", earliest);
            person.set("latestattenddate", latest);
        }
    }

    public void updateAttPerson(AttendPersonCurrResult result) {
        Store.save("wtp_attendperson", result.getAttendPersons());
    }
}
