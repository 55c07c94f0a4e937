/*
 * Stand-in for the ERP platform's entity type: its name and properties. The properties are the ones the
 * project ships in metadata/<entity>.json ({"field": "type"}, "basedata:<entity>" for a reference) and the
 * ones an object holds.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;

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
        try (InputStream in = DynamicObjectType.class.getResourceAsStream("/metadata/" + name + ".json")) {
            if (in != null) {
                Map<String, Object> fields = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                fields.forEach((field, type) -> properties.add(String.valueOf(type).startsWith("basedata:")
                        ? new BasedataProp(field, String.valueOf(type).substring(9)) : (IDataEntityProperty) () -> field));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String propertyName : propertyNames) {
            if (!properties.containsKey(propertyName)) {
                properties.add((IDataEntityProperty) () -> propertyName);
            }
        }
        return properties;
    }
}
