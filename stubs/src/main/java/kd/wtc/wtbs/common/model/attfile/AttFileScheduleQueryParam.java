/* Stand-in for the platform's schedule query: files, extra filter, properties, whether rows are loaded whole, the days, every version. */
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileScheduleQueryParam {
    private Set<Long> fileBoIdSet;
    private QFilter qFilter;
    private String properties;
    private Boolean load;
    private Date startDate;
    private Date endDate;
    private boolean ignoreIsCurrentVersion;

    public Set<Long> getFileBoIdSet() {
        return fileBoIdSet;
    }

    public void setFileBoIdSet(Set<Long> fileBoIdSet) {
        this.fileBoIdSet = fileBoIdSet;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setLoad(Boolean load) {
        this.load = load;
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

    public boolean isIgnoreIsCurrentVersion() {
        return ignoreIsCurrentVersion;
    }

    public void setIgnoreIsCurrentVersion(boolean ignoreIsCurrentVersion) {
        this.ignoreIsCurrentVersion = ignoreIsCurrentVersion;
    }
}
