/* Stand-in for the HR platform's history-save parameter: the versions of one entity. */
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionParamBo {
    private DynamicObject[] hisDyns;
    private String entityNumber;
    private Long mainBoId;
    private String operateType;

    public DynamicObject[] getHisDyns() {
        return hisDyns;
    }

    public void setHisDyns(DynamicObject[] hisDyns) {
        this.hisDyns = hisDyns;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setMainBoId(Long mainBoId) {
        this.mainBoId = mainBoId;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
