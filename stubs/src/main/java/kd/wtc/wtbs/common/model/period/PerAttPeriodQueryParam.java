/* Stand-in for the platform's personal attendance period query: persons, overlapping dates and an extra filter. */
package kd.wtc.wtbs.common.model.period;

import java.util.Date;
import java.util.Set;
import kd.bos.orm.query.QFilter;

public class PerAttPeriodQueryParam {
    private QFilter extendQFilter;
    private String properties;
    private Set<Long> attPersonIdSet;
    private Date startDate;
    private Date endDate;

    public QFilter getExtendQFilter() {
        return extendQFilter;
    }

    public void setExtendQFilter(QFilter extendQFilter) {
        this.extendQFilter = extendQFilter;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Set<Long> getAttPersonIdSet() {
        return attPersonIdSet;
    }

    public void setAttPersonIdSet(Set<Long> attPersonIdSet) {
        this.attPersonIdSet = attPersonIdSet;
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

    private Set<Long> attFileBoIdSet;
    private String busiStatus;

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public String getBusiStatus() {
        return busiStatus;
    }

    public void setBusiStatus(String busiStatus) {
        this.busiStatus = busiStatus;
    }
}
