/* Stand-in for the platform's supplementary sign-card bill query. */
package kd.wtc.wtbs.common.bill;

public class SupSignBillQueryParam extends BillQueryParam {
}
