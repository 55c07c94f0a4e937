/* Stand-in for the platform's JSON serialization helper. */
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

public final class WTCSerializationUtils {
    private WTCSerializationUtils() {
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
