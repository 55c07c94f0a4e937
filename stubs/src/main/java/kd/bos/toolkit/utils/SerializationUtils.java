/* Stand-in for the ERP platform's toolkit JSON serialization (on fastjson). */
package kd.bos.toolkit.utils;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
