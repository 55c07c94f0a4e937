/* Stand-in for the ERP platform's metadata service: entity types read from metadata/<entity>.json. */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.MainEntityType;

public final class MetadataServiceHelper {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName.toLowerCase(Locale.ROOT), MetadataServiceHelper::read);
    }

    private static MainEntityType read(String entityName) {
        MainEntityType type = new MainEntityType(entityName);
        try (InputStream in = MetadataServiceHelper.class.getClassLoader().getResourceAsStream("metadata/" + entityName + ".json")) {
            if (in != null) {
                JSONObject fields = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("fields");
                fields.forEach((name, field) -> type.getProperties().put(name.toLowerCase(Locale.ROOT), field));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return type;
    }
}
