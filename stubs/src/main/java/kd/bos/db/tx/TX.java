/* Stand-in for the ERP platform's transactions: one transaction on the stand-in database and store; a new one joins the open one. */
package kd.bos.db.tx;

public final class TX {
    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
