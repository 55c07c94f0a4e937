/* Stand-in for the platform's leave bill query: also the apply types. */
package kd.wtc.wtbs.common.bill;

import java.util.List;

public class VaBillQueryParam extends BillQueryParam {
    private List<String> applyTypeVal;

    public void setApplyTypeVal(List<String> applyTypeVal) {
        this.applyTypeVal = applyTypeVal;
    }
}
