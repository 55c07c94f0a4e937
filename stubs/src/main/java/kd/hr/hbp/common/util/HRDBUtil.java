/* Stand-in for the HR platform's SQL helper: runs the given SQL on the stand-in database. */
package kd.hr.hbp.common.util;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import standin.RowSet;
import standin.Sql;

public final class HRDBUtil {
    private HRDBUtil() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new RowSet(Sql.query(sql, params));
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return Sql.executeBatch(sql, params);
    }
}
