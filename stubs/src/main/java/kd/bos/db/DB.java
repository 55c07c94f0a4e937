/* Stand-in for the ERP platform's database access: runs the given SQL on the stand-in database. */
package kd.bos.db;

import java.util.List;

import kd.bos.id.ID;
import standin.Sql;

public final class DB {
    private DB() {
    }

    public static long genGlobalLongId() {
        return ID.genLongId();
    }

    public static long[] genGlobalLongIds(int count) {
        return ID.genLongIds(count);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return Sql.executeBatch(sql, params);
    }
}
