/* Stand-in for one row of the ERP platform's query result set. */
package kd.bos.algo;

import java.util.Date;

public interface Row {
    Object get(String field);

    Long getLong(String field);

    String getString(String field);

    Date getDate(String field);
}
