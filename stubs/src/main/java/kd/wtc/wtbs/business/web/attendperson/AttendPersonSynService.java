/*
 * Stand-in for the platform's attendance-person sync: the persons' wtp_attendperson rows (made for a person
 * that has none), their earliest and latest attendance dates from the usable file versions given and stored,
 * then saved; the rows the coordination sync derives from the HR person, assignment, company-employee and
 * fertility records.
 */
package kd.wtc.wtbs.business.web.attendperson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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

    /**
     * Earliest start and latest end of each person's usable file versions: the given ones, and the stored ones of
     * the person's other files (the given versions stand for their file).
     */
    public void setEarliestAndLatestDate(DynamicObject[] files, AttendPersonCurrResult result) {
        Set<Long> givenBoIds = Arrays.stream(files).map(file -> file.getLong("boid")).collect(Collectors.toSet());
        for (DynamicObject person : result.getAttendPersons()) {
            List<DynamicObject> versions = new ArrayList<>(Arrays.asList(files));
            versions.addAll(Store.find("wtp_attfilebase", new QFilter("attperson.id", "=", person.getLong("id")),
                    new QFilter("boid", "not in", givenBoIds)));
            Date earliest = null;
            Date latest = null;
            for (DynamicObject file : versions) {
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

    /** As checkAndGetPersonDataCustom; a person the HR app has no record of (hrpi_person) is named in the warnings. */
    public AttendPersonCurrResult checkAndGetPersonData(List<Long> personIds, List<Long> empPosOrgRelIds, Map<Long, String> warnings) {
        for (Long personId : personIds) {
            if (warnings != null && Store.find("hrpi_person", new QFilter("id", "=", personId)).isEmpty()) {
                warnings.put(personId, "no HR person " + personId);
            }
        }
        return checkAndGetPersonDataCustom(personIds, empPosOrgRelIds, null, null);
    }

    /** The attendance persons with the name and number of their HR person. */
    public List<DynamicObject> dealAttendPerson(List<DynamicObject> persons, boolean check) {
        for (DynamicObject person : persons) {
            for (DynamicObject hrPerson : Store.find("hrpi_person", new QFilter("id", "=", person.getLong("id")))) {
                person.set("name", hrPerson.get("name"));
                person.set("number", hrPerson.get("number"));
            }
        }
        return persons;
    }

    /** The persons' assignments (hrpi_empposorgrel) as department-job rows. */
    public List<DynamicObject> dealEmpPosOrgRel(List<DynamicObject> persons, boolean check) {
        return personRows(persons, "hrpi_empposorgrel");
    }

    /** The persons' company-employee rows (hrpi_cmpemp) as managing-scope rows. */
    public List<DynamicObject> dealCmPeMp(List<DynamicObject> persons, boolean check) {
        return personRows(persons, "hrpi_cmpemp");
    }

    public List<DynamicObject> dealtFertilityInfoList(List<DynamicObject> persons, boolean check) {
        return personRows(persons, "hrpi_fertilityinfo");
    }

    /** Copies of the persons' rows of an HR entity, keeping their ids, pointed at the attendance person. */
    private List<DynamicObject> personRows(List<DynamicObject> persons, String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject person : persons) {
            for (DynamicObject row : Store.find(entity, new QFilter("person", "=", person.getLong("id")))) {
                row.set("attperson", person.getLong("id"));
                rows.add(row);
            }
        }
        return rows;
    }
}
