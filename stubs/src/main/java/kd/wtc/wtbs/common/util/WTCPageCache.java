/* Stand-in for the platform's typed page cache: values kept in a view's page cache as JSON text. */
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class WTCPageCache {
    private final IPageCache pageCache;

    public WTCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public <T> T get(String key, Class<T> type) {
        String text = pageCache.get(key);
        return text == null ? null : JSON.parseObject(text, type);
    }

    public void put(String key, Object value) {
        pageCache.put(key, value == null ? null : JSON.toJSONString(value));
    }
}
