/* Stand-in for the platform's bill query: files, statuses, the invalid flag, a date window. */
package kd.wtc.wtbs.common.bill;

import java.util.Date;
import java.util.Set;

public class BillQueryParam {
    private Set<Long> attFileBoIdSet;
    private Boolean invalid;
    private Set<String> billStatusSet;
    private String properties;
    private Date startDate;
    private Date endDate;
    private BillPermQueryParam billPermQueryParam;

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public Boolean getInvalid() {
        return invalid;
    }

    public void setInvalid(Boolean invalid) {
        this.invalid = invalid;
    }

    public Set<String> getBillStatusSet() {
        return billStatusSet;
    }

    public void setBillStatusSet(Set<String> billStatusSet) {
        this.billStatusSet = billStatusSet;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BillPermQueryParam getBillPermQueryParam() {
        return billPermQueryParam;
    }

    public void setBillPermQueryParam(BillPermQueryParam billPermQueryParam) {
        this.billPermQueryParam = billPermQueryParam;
    }
}
