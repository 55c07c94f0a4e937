/* Stand-in for the platform's personal attendance period: primaryId is the wtp_perattperiod row id, id its text key. */
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

public class PerAttPeriod {
    private long primaryId;
    private String id;
    private long fileBoId;
    private long fileId;
    private long personId;
    private Date perAttBeginDate;
    private Date perAttEndDate;
    private Date attPeriodStartDate;
    private Date attPeriodEndDate;
    private Long attPeriodId;

    public long getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(long primaryId) {
        this.primaryId = primaryId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getFileBoId() {
        return fileBoId;
    }

    public void setFileBoId(long fileBoId) {
        this.fileBoId = fileBoId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public Date getPerAttBeginDate() {
        return perAttBeginDate;
    }

    public void setPerAttBeginDate(Date perAttBeginDate) {
        this.perAttBeginDate = perAttBeginDate;
    }

    public Date getPerAttEndDate() {
        return perAttEndDate;
    }

    public void setPerAttEndDate(Date perAttEndDate) {
        this.perAttEndDate = perAttEndDate;
    }

    public Date getAttPeriodStartDate() {
        return attPeriodStartDate;
    }

    public void setAttPeriodStartDate(Date attPeriodStartDate) {
        this.attPeriodStartDate = attPeriodStartDate;
    }

    public Date getAttPeriodEndDate() {
        return attPeriodEndDate;
    }

    public void setAttPeriodEndDate(Date attPeriodEndDate) {
        this.attPeriodEndDate = attPeriodEndDate;
    }

    public Long getAttPeriodId() {
        return attPeriodId;
    }

    public void setAttPeriodId(Long attPeriodId) {
        this.attPeriodId = attPeriodId;
    }
}
