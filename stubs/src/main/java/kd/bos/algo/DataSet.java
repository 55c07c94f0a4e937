/* Stand-in for the ERP platform's query result set: rows read one after another. */
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, AutoCloseable {
    @Override
    void close();
}
