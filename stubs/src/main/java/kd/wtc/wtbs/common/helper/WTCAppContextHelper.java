/* Stand-in for the platform's application context: beans created on demand, parameters from system properties. */
package kd.wtc.wtbs.common.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WTCAppContextHelper {
    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();
    private static final Params PARAMS = new Params();

    private WTCAppContextHelper() {
    }

    /** One instance per class, made with its no-argument constructor on first use. */
    public static <T> T getBean(Class<T> type) {
        return type.cast(BEANS.computeIfAbsent(type, k -> {
            try {
                java.lang.reflect.Constructor<?> constructor = k.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no bean for " + k.getName(), e);
            }
        }));
    }

    public static Params getProjectParams() {
        return PARAMS;
    }

    public static Params getSysParams() {
        return PARAMS;
    }

    /** The project's parameters: a system property of the key's name, else the default. */
    public static final class Params {
        public int getIntValue(String key, int defaultValue) {
            return Integer.getInteger(key, defaultValue);
        }
    }
}
