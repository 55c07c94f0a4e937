/* Stand-in for one row of the ERP platform's query result set. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Each typed getter here converts the result of get through standin.Values, and a null value stays
 * null.
 */
public interface Row {
    Object get(String field);

    Long getLong(String field);

    String getString(String field);

    Date getDate(String field);

    default Integer getInteger(String field) {
        return get(field) == null ? null : (int) standin.Values.toLong(get(field));
    }

    default BigDecimal getBigDecimal(String field) {
        return get(field) == null ? null : standin.Values.toDecimal(get(field));
    }

    default Boolean getBoolean(String field) {
        return get(field) == null ? null : standin.Values.toBoolean(get(field));
    }
}
