/* Stand-in for the ERP platform's entity type: its name and properties. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
    private final String name;
    private final Collection<String> propertyNames;

    public DynamicObjectType(String name) {
        this(name, Collections.emptyList());
    }

    public DynamicObjectType(String name, Collection<String> propertyNames) {
        this.name = name;
        this.propertyNames = propertyNames;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        for (String propertyName : propertyNames) {
            properties.add((IDataEntityProperty) () -> propertyName);
        }
        return properties;
    }
}
