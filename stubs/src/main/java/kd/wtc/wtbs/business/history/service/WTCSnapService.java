/* Stand-in for the platform's history snapshot service: saves a copy of each object as a history row. */
package kd.wtc.wtbs.business.history.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Store;

public final class WTCSnapService {
    private WTCSnapService() {
    }

    /** Each object is copied under a new id; the copy's sourceid is the object's id. */
    public static void snapHisSave(MainEntityType hisEntityType, HRBaseServiceHelper hisHelper, DynamicObjectCollection objects) {
        DynamicObjectCollection snapshots = new DynamicObjectCollection();
        for (DynamicObject object : objects) {
            DynamicObject snapshot = Store.copy(object, hisEntityType.getName());
            snapshot.set("sourceid", object.getPkValue());
            snapshot.set("id", 0L);
            snapshots.add(snapshot);
        }
        hisHelper.save(snapshots);
    }
}
