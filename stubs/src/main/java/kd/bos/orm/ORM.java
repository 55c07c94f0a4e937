/* Stand-in for the ERP platform's ORM: id generation from the store's counter. */
package kd.bos.orm;

import kd.bos.id.ID;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityName, int count) {
        return ID.genLongIds(count);
    }
}
