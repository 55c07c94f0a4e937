/* Stand-in for the platform's logger factory. */
package kd.wtc.wtbs.common.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class WTCLogFactory {
    private WTCLogFactory() {
    }

    public static Log getLog(Class<?> owner) {
        return LogFactory.getLog(owner);
    }
}
