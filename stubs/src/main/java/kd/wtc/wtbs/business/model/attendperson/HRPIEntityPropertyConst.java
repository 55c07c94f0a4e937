/* Stand-in for the platform's HR person-information field lists. */
package kd.wtc.wtbs.business.model.attendperson;

public final class HRPIEntityPropertyConst {
    public static final String[] CONTRWORKLOC_FIELDS = {"id", "person", "employee", "agreedlocation", "startdate", "enddate"};

    private HRPIEntityPropertyConst() {
    }
}
