/*
 * Parameters of a period synchronization task. They hold the task id, a version string, the set of
 * attendance file version ids to process, a date range, a description, the org, the task source
 * and a map from file boid to a string. Only taskId and attFileVidSet carry @NotNull, so only
 * those two are required when the bean is validated. Every field is part of the serialized form,
 * so the values placed in the set, the map and the source must be serializable for serialization
 * to succeed.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import kd.wtc.wtbs.business.task.common.WTCSource;

/**
 * Description 期间同步任务参数，以 Base64 序列化后随任务传递
 */
public class PeriodTaskRepVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Enforced only where a bean validator runs on this object. The setter itself accepts null.
     */
    @NotNull
    private Long taskId;

    private String version;

    /**
     * Version ids of the files to process. The set is stored as given, without a copy.
     */
    @NotNull
    private Set<Long> attFileVidSet;

    /**
     * Start of the date range. Its order against endDate is not checked here.
     */
    private Date startDate;

    private Date endDate;

    private String description;

    private Long orgId;

    private WTCSource source;

    private Map<Long, String> existsFileBoIdMap;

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

    public Set<Long> getAttFileVidSet() {
        return attFileVidSet;
    }

    public void setAttFileVidSet(Set<Long> attFileVidSet) {
        this.attFileVidSet = attFileVidSet;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public WTCSource getSource() {
        return source;
    }

    public void setSource(WTCSource source) {
        this.source = source;
    }

    public void setExistsFileBoIdMap(Map<Long, String> existsFileBoIdMap) {
        this.existsFileBoIdMap = existsFileBoIdMap;
    }
}
