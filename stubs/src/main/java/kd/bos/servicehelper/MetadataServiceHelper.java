/* Stand-in for the ERP platform's metadata service: the type of an entity, known by its name. */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
