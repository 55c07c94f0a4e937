/* Stand-in for the ERP platform's base-data (reference) property: its referenced entity. The stand-in's entity types have none. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class BasedataProp implements IDataEntityProperty {
    public abstract String getBaseEntityId();
}
