/* Stand-in for the platform's preset business-object types: the employee management relation. */
package kd.wtc.wtbs.common.predata.hbss;

public final class PreDataObjectType {
    public static final Long PD_1010L = 1010L;

    private PreDataObjectType() {
    }
}
