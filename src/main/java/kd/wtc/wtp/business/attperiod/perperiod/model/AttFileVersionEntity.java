/*
 * Extends TimeSeqPartitionEntity with a single extra field, a data status string, read and written
 * through a plain getter and setter.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

public class AttFileVersionEntity extends TimeSeqPartitionEntity {

    private String dataStatus;//数据状态

    public String getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(String dataStatus) {
        this.dataStatus = dataStatus;
    }
}
