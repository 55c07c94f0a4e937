/* Stand-in for the platform's schedule query: files, extra filter, properties, whether rows are loaded whole. */
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileScheduleQueryParam {
    private Set<Long> fileBoIdSet;
    private QFilter qFilter;
    private String properties;
    private Boolean load;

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
}
