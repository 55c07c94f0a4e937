/* Stand-in for the platform's roster service: the roster days (wts_roster) of attendance files kept in the store. */
package kd.wtc.wtbs.business.web;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class WTCRosterService {
    private WTCRosterService() {
    }

    /** Roster days of the files from start to end that pass the filter. */
    public static DynamicObject[] getPersonRosterWithFilter(String properties, Set<Long> fileBoIds, Date start, Date end, QFilter filter) {
        return Store.find("wts_roster", new QFilter("attfilebase", "in", fileBoIds), new QFilter("rosterdate", ">=", start),
                new QFilter("rosterdate", "<=", end), filter).toArray(new DynamicObject[0]);
    }
}
