/* Stand-in for the platform's task detail: one file of a task, how it ended and when. */
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;

public class WTCCalTaskDetailEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long taskId;
    private Long subTaskId;
    private Long attFileBoId;
    private Long attFileId;
    private Long attPersonId;
    private WTCTaskDetailStatus taskDetailState;
    private Date realCalStartDate;
    private Date realCalEndDate;
    private String exInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(Long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public WTCTaskDetailStatus getTaskDetailState() {
        return taskDetailState;
    }

    public void setTaskDetailState(WTCTaskDetailStatus taskDetailState) {
        this.taskDetailState = taskDetailState;
    }

    public Date getRealCalStartDate() {
        return realCalStartDate;
    }

    public void setRealCalStartDate(Date realCalStartDate) {
        this.realCalStartDate = realCalStartDate;
    }

    public Date getRealCalEndDate() {
        return realCalEndDate;
    }

    public void setRealCalEndDate(Date realCalEndDate) {
        this.realCalEndDate = realCalEndDate;
    }

    public String getExInfo() {
        return exInfo;
    }

    public void setExInfo(String exInfo) {
        this.exInfo = exInfo;
    }
}
