package kd.wtc.wtp.business.cumulate.trading.model;

import kd.wtc.wtp.business.cumulate.trading.QTRuntime;

/**
 * Outcome of a replay or evacuation that is not written yet: the runtime holding the changed details and
 * deals, which the caller writes with flushDB inside its transaction.
 */
public class QTSemiAtomApplyResponse {
    private final QTRuntime runtime;

    private QTSemiAtomApplyResponse(QTRuntime runtime) {
        this.runtime = runtime;
    }

    public static QTSemiAtomApplyResponse newOne(QTRuntime runtime) {
        return new QTSemiAtomApplyResponse(runtime);
    }

    public QTRuntime getRuntime() {
        return runtime;
    }
}
