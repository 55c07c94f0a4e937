/*
 * Stand-in for the ERP platform's entity type: its name and properties. The properties are the fields the
 * project ships in metadata/<entity>.json (read by MainEntityType) and the ones an object holds.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;

/**
 * getProperties builds a new collection on each call. It takes the metadata fields for the name
 * first, then the names passed in, and skips any name the collection already finds.
 */
public class DynamicObjectType implements kd.bos.dataentity.metadata.IDataEntityType {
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

    public String getExtendName() {
        return name;
    }

    public Object createInstance() {
        return new DynamicObject(new DynamicObjectType(name));
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        List<String> names = new ArrayList<>(new MainEntityType(name).getFields().keySet());
        names.addAll(propertyNames);
        for (String propertyName : names) {
            if (!properties.containsKey(propertyName)) {
                properties.add((IDataEntityProperty) () -> propertyName);
            }
        }
        return properties;
    }
}
