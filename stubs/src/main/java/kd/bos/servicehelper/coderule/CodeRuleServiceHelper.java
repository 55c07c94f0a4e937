/* Stand-in for the ERP platform's code-rule service: numbers from a counter per entity. */
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public final class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    private CodeRuleServiceHelper() {
    }

    public static String getNumber(String entityName, DynamicObject object, String orgId) {
        return getBatchNumber(entityName, object, orgId, 1)[0];
    }

    public static String[] getBatchNumber(String entityName, DynamicObject object, String orgId, int count) {
        AtomicLong counter = COUNTERS.computeIfAbsent(entityName, k -> new AtomicLong());
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = String.format("%s-%06d", entityName.toUpperCase(), counter.incrementAndGet());
        }
        return numbers;
    }
}
