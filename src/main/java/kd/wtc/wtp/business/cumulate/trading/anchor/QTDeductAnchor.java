package kd.wtc.wtp.business.cumulate.trading.anchor;

import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Points of the deduction where other parts may hook in. The deduction does not depend on them, and
 * nothing hooks in here.
 */
public final class QTDeductAnchor {
    private QTDeductAnchor() {
    }

    public static void beforeDoBatchDeductAtom(QTRuntime runtime) {
    }

    public static void beforeUnFrozen(QTRuntime runtime) {
    }

    public static void beforeRefundCarryDownedQTLine(QTRuntime runtime, QTLineDetail detail) {
    }
}
