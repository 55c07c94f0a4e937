/*
 * Bean for the outcome of cutting a schedule: the resulting schedule as a platform DynamicObject,
 * plus two flags that read false until set.
 */
package kd.wtc.wtp.common.model.file;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 规则排程切分结果
 */
public class AttFilePlanScheduleCutVo {

    /**
     * Null until set, so readers should check it before reading its properties.
     */
    private DynamicObject schedule;

    /**
     * The two flags are separate primitives; nothing here keeps them exclusive of each other.
     */
    private boolean existCut;

    private boolean existNotChange;

    public DynamicObject getSchedule() {
        return schedule;
    }

    public void setSchedule(DynamicObject schedule) {
        this.schedule = schedule;
    }

    public boolean isExistCut() {
        return existCut;
    }

    public void setExistCut(boolean existCut) {
        this.existCut = existCut;
    }

    public boolean isExistNotChange() {
        return existNotChange;
    }

    public void setExistNotChange(boolean existNotChange) {
        this.existNotChange = existNotChange;
    }
}
