/* Stand-in for the ERP platform's JSON serializer of data objects: values, references and entry rows as JSON. */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Launcher;

public class DcJsonSerializer {
    private final DynamicObjectSerializationBinder binder;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public String serializeToString(Object dataEntity, Object option) {
        return Launcher.json(dataEntity);
    }

    /** Reads the JSON into the given data object (or a new one of the binder's type) and returns it. */
    public Object deserializeFromString(String json, Object target) {
        DynamicObject object = target == null ? new DynamicObject(binder.getType()) : (DynamicObject) target;
        object.rawValues().putAll(Launcher.toObject(JSON.parseObject(json)).rawValues());
        return object;
    }
}
