/* Stand-in for the platform's HR personnel-file gateway: reads the employees' files (hspm_ermanfile) kept in the store. */
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Values;

public class HSPMServiceImpl {
    private static final HSPMServiceImpl INSTANCE = new HSPMServiceImpl();

    public static HSPMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The person's files of that business-org employee, references as x_id. */
    public List<Map<String, Object>> queryErManFileDetail(long personId, long depEmpId) {
        List<Map<String, Object>> result = new ArrayList<>();
        Store.find("hspm_ermanfile", new QFilter("person", "=", personId), new QFilter("depemp", "=", depEmpId))
                .forEach(row -> result.add(Values.refsAsIds(row)));
        return result;
    }
}
