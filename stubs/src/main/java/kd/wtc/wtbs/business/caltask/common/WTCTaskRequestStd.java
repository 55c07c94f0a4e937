/* Stand-in for the platform's task request: what a task category's plug-in hands the task framework to start a run. */
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class WTCTaskRequestStd {
    private Long taskId;
    private String version;
    private String category;
    private long creatorId;
    private String source;
    private boolean trial;
    private Date startDate;
    private Date endDate;
    private String appId;
    private Map<String, Object> params;
    private List<Map<String, Object>> detail;
    private String desc;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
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

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public List<Map<String, Object>> getDetail() {
        return detail;
    }

    public void setDetail(List<Map<String, Object>> detail) {
        this.detail = detail;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
