/* Stand-in for the platform's coordination extension SDK: the core values of one coordination run. */
package kd.sdk.wtc.wtp.business.coordination;

import java.io.Serializable;
import java.util.Date;

public class CoreCoordinationParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private long configId;
    private String msgSubNo;
    private long personId;
    private Date effectTime;

    public CoreCoordinationParam() {
    }

    public CoreCoordinationParam(long configId, String msgSubNo, long personId, Date effectTime) {
        this.configId = configId;
        this.msgSubNo = msgSubNo;
        this.personId = personId;
        this.effectTime = effectTime;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    public String getMsgSubNo() {
        return msgSubNo;
    }

    public void setMsgSubNo(String msgSubNo) {
        this.msgSubNo = msgSubNo;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public Date getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Date effectTime) {
        this.effectTime = effectTime;
    }
}
