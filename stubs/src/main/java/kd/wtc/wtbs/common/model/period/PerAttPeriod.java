/* Stand-in for the platform's personal attendance period: primaryId is the wtp_perattperiod row id, id its text key. */
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

public class PerAttPeriod implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private long primaryId;
    private String id;
    private long fileBoId;
    private Long fileId;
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

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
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

    private Long periodId;
    private String number;
    private boolean firstNotStorage;
    private boolean lastStorage;

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isFirstNotStorage() {
        return firstNotStorage;
    }

    public void setFirstNotStorage(boolean firstNotStorage) {
        this.firstNotStorage = firstNotStorage;
    }

    public boolean isLastStorage() {
        return lastStorage;
    }

    public void setLastStorage(boolean lastStorage) {
        this.lastStorage = lastStorage;
    }

    private String perAttPeriodName;

    public String getPerAttPeriodName() {
        return perAttPeriodName;
    }

    public void setPerAttPeriodName(String perAttPeriodName) {
        this.perAttPeriodName = perAttPeriodName;
    }
}
