package kd.wtc.wtp.constants.timecut;

import java.util.Map;

import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * Constants of the time-cut settings.
 */
public final class TimeCutConstants {
    /**
     * Old overtime-scene value of a rule result -> id of the preset time-cut record that replaces it.
     */
    public static final Map<Integer, Long> OLD_AND_NEW_MAP = Maps.newHashMapWithExpectedSize(3);

    static {
        OLD_AND_NEW_MAP.put(1, 1010L);
        OLD_AND_NEW_MAP.put(2, 1020L);
        OLD_AND_NEW_MAP.put(3, 1030L);
    }

    private TimeCutConstants() {
    }
}
