/* Stand-in for the ERP platform's transaction handle: closing commits, or rolls back when marked. */
package kd.bos.db.tx;

import standin.Sql;

public class TXHandle implements AutoCloseable {
    TXHandle() {
        Sql.begin();
    }

    public void markRollback() {
        Sql.markRollback();
    }

    @Override
    public void close() {
        Sql.end();
    }
}
