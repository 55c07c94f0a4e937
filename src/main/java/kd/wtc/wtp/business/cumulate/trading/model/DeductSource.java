package kd.wtc.wtp.business.cumulate.trading.model;

/**
 * Where a deal line took its value from: the pool detail (pool), the pool detail's drained rest
 * (pool_ivd), the parent chain's extra slot (parent), or nothing, for a day that applied zero (empty).
 */
public enum DeductSource {
    pool, pool_ivd, parent, empty;

    /** Whether the value was taken from the detail itself, so that a refund gives it back there. */
    public static boolean fromPool(String source) {
        return pool.name().equals(source) || pool_ivd.name().equals(source);
    }
}
