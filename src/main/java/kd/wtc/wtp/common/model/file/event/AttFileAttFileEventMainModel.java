/*
 * Adds an operate type string to AttFileEventModel and inherits all of that class's fields and
 * accessors.
 */
package kd.wtc.wtp.common.model.file.event;

/**
 * 档案主活动，写入 wtp_attfileeventlog.
 */
public class AttFileAttFileEventMainModel extends AttFileEventModel {

    private String operateType;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
