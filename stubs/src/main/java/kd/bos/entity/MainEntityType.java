/*
 * Stand-in for the ERP platform's main entity type: its name and, where the project ships
 * metadata/<entity>.json ({"field": {"name": caption, "items": {value: caption}}}), its fields.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;

public class MainEntityType extends DynamicObjectType {
    private Map<String, DynamicProperty> fields;

    public MainEntityType(String name) {
        super(name);
    }

    public Map<String, DynamicProperty> getFields() {
        if (fields == null) {
            fields = new LinkedHashMap<>();
            try (InputStream in = MainEntityType.class.getResourceAsStream("/metadata/" + getName() + ".json")) {
                JSONObject json = in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
                json.forEach((key, value) -> {
                    JSONObject field = (JSONObject) value;
                    LocaleString caption = new LocaleString(field.getString("name"));
                    if (field.containsKey("items")) {
                        List<ValueMapItem> items = new ArrayList<>();
                        field.getJSONObject("items").forEach((item, text) -> items.add(new ValueMapItem(item, new LocaleString((String) text))));
                        fields.put(key, new ComboProp(key, caption, items));
                    } else {
                        fields.put(key, new DynamicProperty(key, caption));
                    }
                });
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }

    public DynamicProperty getProperty(String name) {
        return getFields().get(name);
    }

    /** A new, empty data object of this entity. */
    public Object createInstance() {
        return new DynamicObject(this);
    }

    /** The main organisation field: org when the entity has one. */
    public String getMainOrg() {
        return getProperties().containsKey("org") ? "org" : null;
    }
}
