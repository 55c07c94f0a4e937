/* Stand-in for the ERP platform's entity type: its name and the properties its metadata file lists. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Stand-in internal: property name -> its description from the metadata file. */
    public Map<String, Object> getProperties() {
        return properties;
    }
}
