/* Stand-in for the ERP platform's database access: runs the given SQL on the stand-in database. */
package kd.bos.db;

import java.util.List;

import standin.Sql;
import standin.Store;

public final class DB {
    private DB() {
    }

    public static long genGlobalLongId() {
        return Store.nextId();
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.nextId();
        }
        return ids;
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return Sql.executeBatch(sql, params);
    }
}
