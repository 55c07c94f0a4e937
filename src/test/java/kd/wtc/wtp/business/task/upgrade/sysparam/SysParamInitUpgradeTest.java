/*
 * Tests the upgrade that copies system-parameter rows into t_wtp_sysparamrecord. Each case resets
 * the in-memory store and seeds one enabled console form with three parameter rows for orgs 100,
 * 200 and 300, plus a record that org 200 already has. Org 300's row differs from the others only
 * in its view type (15 rather than 26). The upgrade runs through execute with the current request
 * context and an empty map, and the results are read back with SQL.
 */
package kd.wtc.wtp.business.task.upgrade.sysparam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import standin.Launcher;
import standin.Sql;
import standin.Store;

class SysParamInitUpgradeTest {
    @BeforeEach
    void seed() {
        Store.reset();
        Launcher.load("{\"t_bas_sysparaconsole\":[{\"fid\":1,\"fformid\":\"wtp_param\",\"fenabled\":\"1\"}],"
                + "\"t_bas_sysparameter\":[{\"fid\":11,\"fparamid\":1,\"forgid\":100,\"fviewtypeid\":\"26\",\"fdata\":\"a\"},"
                + "{\"fid\":12,\"fparamid\":1,\"forgid\":200,\"fviewtypeid\":\"26\",\"fdata\":\"b\"},"
                + "{\"fid\":13,\"fparamid\":1,\"forgid\":300,\"fviewtypeid\":\"15\",\"fdata\":\"c\"}],"
                + "\"t_wtp_sysparamrecord\":[{\"fid\":21,\"forgid\":200,\"fdata\":\"old\"}]}");
    }

    @Test
    void copiesEachMissingOrgOnceAndARerunInsertsNothing() {
        // Running the upgrade twice checks that it can be rerun. Org 200 already has a record and
        // org 300 has the other view type, so only org 100 should gain a row, and the second run
        // must add nothing. Org 200's old data must survive.
        new SysParamInitUpgrade().execute(RequestContext.get(), new HashMap<>());
        new SysParamInitUpgrade().execute(RequestContext.get(), new HashMap<>());

        List<Map<String, Object>> rows = Sql.query("select forgid, fdata from t_wtp_sysparamrecord order by forgid", null);
        assertEquals(2, rows.size());
        assertEquals(100L, rows.get(0).get("forgid"));
        assertEquals("a", rows.get(0).get("fdata"));
        assertEquals("old", rows.get(1).get("fdata"));
    }

    @Test
    void aFailedInsertIsRethrownAsKDException() {
        // Dropping fmodifytime makes the upgrade's insert fail, and the test expects that failure
        // to surface as KDException.
        Sql.execute("alter table t_wtp_sysparamrecord drop column fmodifytime", null);

        assertThrows(KDException.class, () -> new SysParamInitUpgrade().execute(RequestContext.get(), new HashMap<>()));
    }
}
