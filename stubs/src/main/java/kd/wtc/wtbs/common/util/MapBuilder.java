/* Stand-in for the platform's chainable map builder. */
package kd.wtc.wtbs.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public static MapBuilder newInstance() {
        return new MapBuilder();
    }

    public static MapBuilder newInstance(Map<String, Object> source) {
        return new MapBuilder().setAll(source);
    }

    public static Map<String, Object> toSingleMap(String key, Object value) {
        return newInstance().setAttribute(key, value).toMap();
    }

    public MapBuilder setAttribute(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public MapBuilder setAll(Map<String, Object> source) {
        if (source != null) {
            map.putAll(source);
        }
        return this;
    }

    public MapBuilder replaceKeyIfExist(String oldKey, String newKey) {
        if (map.containsKey(oldKey)) {
            map.put(newKey, map.remove(oldKey));
        }
        return this;
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public Map<String, Object> toMap() {
        return map;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
