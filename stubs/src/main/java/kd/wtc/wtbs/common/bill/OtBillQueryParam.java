/* Stand-in for the platform's overtime bill query. */
package kd.wtc.wtbs.common.bill;

public class OtBillQueryParam extends BillQueryParam {
}
