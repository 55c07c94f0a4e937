/* Stand-in for the platform's app caches: one in-process cache per app, in the stand-in store. */
package kd.wtc.wtbs.common.cache;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import standin.Store;

public final class WTCCache {
    private WTCCache() {
    }

    public static IWTCAppCache get(String app) {
        Map<String, String> values = Store.cache(app);
        return new IWTCAppCache() {
            @Override
            public <T> T get(String key, Class<T> type) {
                String text = values.get(key);
                return text == null ? null : JSON.parseObject(text, type);
            }

            @Override
            public void put(String key, Object value) {
                values.put(key, JSON.toJSONString(value));
            }
        };
    }
}
