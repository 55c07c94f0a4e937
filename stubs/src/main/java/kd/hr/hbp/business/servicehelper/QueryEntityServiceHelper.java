/* Stand-in for the HR platform's entity mapping: the stand-in's entities are their own HR entities. */
package kd.hr.hbp.business.servicehelper;

public final class QueryEntityServiceHelper {
    private QueryEntityServiceHelper() {
    }

    public static String getDataEntityNumber(String entityNumber) {
        return entityNumber;
    }
}
