package kd.wtc.wtp.constants.timecut;

import java.util.Map;

/**
 * Constants of the time-cut settings.
 */
public interface TimeCutConstants {
    /**
     * Old overtime-scene value of a rule result -> id of the preset time-cut record that replaces it.
     */
    Map<Integer, Long> OLD_AND_NEW_MAP = Map.of(1, 1010L, 2, 1020L, 3, 1030L);
}
