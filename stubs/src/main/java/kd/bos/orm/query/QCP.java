/* Stand-in for the ERP platform's filter compare types. */
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";
    public static final String less_equals = "<=";
    public static final String in = "in";
    public static final String not_in = "not in";
    public static final String like = "like";
    public static final String is_null = "is null";

    private QCP() {
    }
}
