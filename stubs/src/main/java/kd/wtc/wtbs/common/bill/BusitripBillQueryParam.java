/* Stand-in for the platform's business-trip bill query. */
package kd.wtc.wtbs.common.bill;

public class BusitripBillQueryParam extends BillQueryParam {
}
