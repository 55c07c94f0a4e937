/*
 * Holds one attendance-file event configuration row together with an instance of its preset
 * implementation, typed by the caller as T. Callers fill it through the setters. Only id,
 * subEventType and the instance t have getters in this class; className, description, enable,
 * sysPreset and operateType have setters only.
 */
package kd.wtc.wtp.common.model.file.event;

/**
 * 档案活动配置（wtp_attfileeventinfo 的一行）及预置实现类的实例.
 */
public class AttFileEventInfoModel<T> {

    private long id;

    private String className;

    private String description;

    private boolean enable;

    private boolean sysPreset;

    private String operateType;

    private String subEventType;

    /**
     * Instance of the configured implementation, whose type the caller picks through T.
     */
    private T t;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setSysPreset(boolean sysPreset) {
        this.sysPreset = sysPreset;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getSubEventType() {
        return subEventType;
    }

    public void setSubEventType(String subEventType) {
        this.subEventType = subEventType;
    }

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }
}
