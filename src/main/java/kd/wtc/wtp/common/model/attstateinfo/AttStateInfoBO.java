/*
 * Bean of one attendance file's state dates: accounted-to, locked-to, stored-to, the time
 * reaccounting is allowed, and a frozen start and end. Every field but the file id is a Date that
 * can be null and is held by reference, so a returned Date shares state with the bean. fileBoid is
 * a primitive long and reads 0 when unset.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

/**
 * 考勤档案的考勤状态信息：核算、锁定、归档、冻结日期
 */
public class AttStateInfoBO {
    /**
     * File id the dates below belong to; 0 when unset.
     */
    private long fileBoid;
    private Date accountTo;
    private Date lockTo;
    private Date storageTo;
    private Date allowReaccountTime;
    /**
     * Start and end of the frozen span are set separately; nothing here checks that start is not
     * after end.
     */
    private Date frozenStartDate;
    private Date fronzenEnDate;

    public long getFileBoid() {
        return fileBoid;
    }

    public void setFileBoid(long fileBoid) {
        this.fileBoid = fileBoid;
    }

    public Date getAccountTo() {
        return accountTo;
    }

    public void setAccountTo(Date accountTo) {
        this.accountTo = accountTo;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public void setStorageTo(Date storageTo) {
        this.storageTo = storageTo;
    }

    public Date getAllowReaccountTime() {
        return allowReaccountTime;
    }

    public void setAllowReaccountTime(Date allowReaccountTime) {
        this.allowReaccountTime = allowReaccountTime;
    }

    public Date getFrozenStartDate() {
        return frozenStartDate;
    }

    public void setFrozenStartDate(Date frozenStartDate) {
        this.frozenStartDate = frozenStartDate;
    }

    public Date getFronzenEnDate() {
        return fronzenEnDate;
    }

    public void setFronzenEnDate(Date fronzenEnDate) {
        this.fronzenEnDate = fronzenEnDate;
    }
}
