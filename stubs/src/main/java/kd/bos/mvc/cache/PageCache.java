/* Stand-in for the ERP platform's page cache: a map. */
package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.Map;

public class PageCache {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }
}
