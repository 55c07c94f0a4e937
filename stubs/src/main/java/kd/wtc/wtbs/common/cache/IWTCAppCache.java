/* Stand-in for the platform's app cache: values by key, kept as JSON as a distributed cache would. */
package kd.wtc.wtbs.common.cache;

public interface IWTCAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);
}
