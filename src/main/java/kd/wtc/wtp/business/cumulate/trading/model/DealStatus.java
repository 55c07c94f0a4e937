package kd.wtc.wtp.business.cumulate.trading.model;

/**
 * State of a bill deal, stored in the deal's dealstate field. The code is the constant's name.
 */
public enum DealStatus {
    FROZEN, USED, FROZEN_LOCK, USED_LOCK;

    public final String code = name();

    /** The state of a code, or null for an unknown code. */
    public static DealStatus get(String code) {
        for (DealStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }

    public static boolean isFrozen(String code) {
        return FROZEN.code.equals(code) || FROZEN_LOCK.code.equals(code);
    }

    public static boolean isLock(String code) {
        return FROZEN_LOCK.code.equals(code) || USED_LOCK.code.equals(code);
    }

    public DealStatus toLock() {
        return this == FROZEN ? FROZEN_LOCK : this == USED ? USED_LOCK : this;
    }

    public DealStatus unLock() {
        return this == FROZEN_LOCK ? FROZEN : this == USED_LOCK ? USED : this;
    }
}
