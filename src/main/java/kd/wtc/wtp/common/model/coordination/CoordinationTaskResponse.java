/*
 * Bean filled by the code that creates and runs a coordination task and read by its caller. It
 * holds the task's id and number, message sub number, text messages, execution status and mode,
 * any rollback result, the successful primary keys grouped by key, and the core coordination
 * parameter. Apart from the primitive taskId, which reads 0, fields stay null until set. The maps
 * are stored as given.
 */
package kd.wtc.wtp.common.model.coordination;

import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtp.business.coordination.CoreCoordinationParam;

/**
 * What creating and executing a coordination task hands back to its caller.
 */
public class CoordinationTaskResponse {
    /**
     * Primitive long, so a task that was never saved shows id 0.
     */
    private long taskId;
    private String number;
    private String executionMode;
    private String msgSubNo;
    private String taskMsg;
    private String tipsMsg;
    private String executionStatus;
    /**
     * Values are typed Object, so readers must know each entry's runtime type and cast it.
     */
    private Map<String, Object> rollbackResult;
    /**
     * Maps a String key to a list of primary key values typed as Object; one key can hold many
     * ids, and the list may be empty or null depending on the writer.
     */
    private Map<String, List<Object>> successPkIdMap;
    /**
     * Parameter object from the platform SDK, kept so the caller can see what the task ran with.
     */
    private CoreCoordinationParam coreCoordinationParam;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExecutionMode() {
        return executionMode;
    }

    public String getMsgSubNo() {
        return msgSubNo;
    }

    public void setMsgSubNo(String msgSubNo) {
        this.msgSubNo = msgSubNo;
    }

    public void setTaskMsg(String taskMsg) {
        this.taskMsg = taskMsg;
    }

    public String getTipsMsg() {
        return tipsMsg;
    }

    public void setTipsMsg(String tipsMsg) {
        this.tipsMsg = tipsMsg;
    }

    public void setExecutionStatus(String executionStatus) {
        this.executionStatus = executionStatus;
    }

    public Map<String, Object> getRollbackResult() {
        return rollbackResult;
    }

    public void setRollbackResult(Map<String, Object> rollbackResult) {
        this.rollbackResult = rollbackResult;
    }

    public Map<String, List<Object>> getSuccessPkIdMap() {
        return successPkIdMap;
    }

    public void setSuccessPkIdMap(Map<String, List<Object>> successPkIdMap) {
        this.successPkIdMap = successPkIdMap;
    }

    public CoreCoordinationParam getCoreCoordinationParam() {
        return coreCoordinationParam;
    }

    public void setCoreCoordinationParam(CoreCoordinationParam coreCoordinationParam) {
        this.coreCoordinationParam = coreCoordinationParam;
    }
}
