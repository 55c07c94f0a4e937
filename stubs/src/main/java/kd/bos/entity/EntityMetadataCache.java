/* Stand-in for the ERP platform's metadata cache: the type of an entity, known by its name. */
package kd.bos.entity;

import kd.bos.servicehelper.MetadataServiceHelper;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return MetadataServiceHelper.getDataEntityType(entityName);
    }
}
