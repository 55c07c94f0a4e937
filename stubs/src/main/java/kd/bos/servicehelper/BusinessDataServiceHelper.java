/* Stand-in for the ERP platform's business data helper: new empty objects of an entity. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
    }
}
