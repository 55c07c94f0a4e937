/* Stand-in for the ERP platform's id generator: ids from the stand-in store's one counter. */
package kd.bos.id;

import standin.Store;

public final class ID {
    private ID() {
    }

    public static long genLongId() {
        return Store.nextId();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.nextId();
        }
        return ids;
    }
}
