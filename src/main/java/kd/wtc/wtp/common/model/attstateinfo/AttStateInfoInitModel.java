/*
 * Bean of inputs for setting up state info for a file: a record id, the file id, the person id and
 * the time from which reaccounting is allowed. The three ids are primitive longs that read 0 when
 * unset, and only allowReAccountTime can be null.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

/**
 * 新档案初始化考勤状态信息的参数
 */
public class AttStateInfoInitModel {
    private long id;
    private long fileBoId;
    private long personId;
    /**
     * Held by reference, so later changes by the caller to the same Date show through here.
     */
    private Date allowReAccountTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFileBoId() {
        return fileBoId;
    }

    public void setFileBoId(long fileBoId) {
        this.fileBoId = fileBoId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public Date getAllowReAccountTime() {
        return allowReAccountTime;
    }

    public void setAllowReAccountTime(Date allowReAccountTime) {
        this.allowReAccountTime = allowReAccountTime;
    }
}
