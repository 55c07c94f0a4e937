/* Stand-in for the ERP platform's base-data service: which base data an organisation may use. */
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {
    private BaseDataServiceHelper() {
    }

    /** The stand-in lets an organisation use the base data it created. */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg.id", "=", orgId);
    }
}
