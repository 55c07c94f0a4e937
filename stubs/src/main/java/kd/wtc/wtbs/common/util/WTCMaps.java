/* Stand-in for the platform's map helper: a JSON object as a plain map. */
package kd.wtc.wtbs.common.util;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

public final class WTCMaps {
    private WTCMaps() {
    }

    public static Map<String, Object> JsonToMap(JSONObject json) {
        return json == null ? new HashMap<>() : new HashMap<>(json.getInnerMap());
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
