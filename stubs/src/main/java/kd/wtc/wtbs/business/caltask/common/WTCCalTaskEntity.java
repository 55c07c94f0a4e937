/* Stand-in for the platform's task: the main record of a task run, kept in the category's task entity. */
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

public class WTCCalTaskEntity {
    private Long id;
    private String number;
    private String category;
    private String taskStatus;
    private Long creator;
    private String source;
    private String description;
    private Date startDate;
    private Date endDate;
    private Date calStartDate;
    private Date calEndDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public Date getCalStartDate() {
        return calStartDate;
    }

    public void setCalStartDate(Date calStartDate) {
        this.calStartDate = calStartDate;
    }

    public Date getCalEndDate() {
        return calEndDate;
    }

    public void setCalEndDate(Date calEndDate) {
        this.calEndDate = calEndDate;
    }
}
