/* Stand-in for the ERP platform's base row of a query result: a row that knows its fields. */
package kd.bos.algo.dataset;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public abstract class AbstractRow implements Row {
    public abstract RowMeta getRowMeta();
}
