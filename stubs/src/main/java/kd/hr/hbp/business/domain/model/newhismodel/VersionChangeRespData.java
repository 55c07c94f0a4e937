/* Stand-in for the HR platform's version-change result: the objects the save wrote. */
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class VersionChangeRespData {
    private final DynamicObject[] newDynamicObjects;

    public VersionChangeRespData(DynamicObject[] newDynamicObjects) {
        this.newDynamicObjects = newDynamicObjects;
    }

    public DynamicObject[] getNewDynamicObjects() {
        return newDynamicObjects;
    }
}
