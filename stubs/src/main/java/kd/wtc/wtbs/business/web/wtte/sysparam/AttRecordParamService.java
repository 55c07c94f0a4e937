/* Stand-in for the platform's attendance-record parameters: the wtte_attrecordparam row of the organisation. */
package kd.wtc.wtbs.business.web.wtte.sysparam;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;
import standin.Store;

public final class AttRecordParamService {
    private AttRecordParamService() {
    }

    public static AttRecordParam getAttRecordParam(long orgId) {
        List<DynamicObject> rows = Store.find("wtte_attrecordparam", new QFilter("org", "=", orgId));
        AttRecordParam param = new AttRecordParam();
        if (!rows.isEmpty()) {
            param.setRecaldate(rows.get(0).getDate("recaldate"));
            param.setAttefile(rows.get(0).getBoolean("attefile"));
        }
        return param;
    }
}
