/* Stand-in for the ERP platform's ORM: id generation from the store's counter. */
package kd.bos.orm;

import standin.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.nextId();
        }
        return ids;
    }
}
