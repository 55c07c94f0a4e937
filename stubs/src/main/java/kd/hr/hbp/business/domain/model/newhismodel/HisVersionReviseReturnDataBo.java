/* Stand-in for the HR platform's revised objects. */
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionReviseReturnDataBo {
    private final DynamicObject[] returnData;

    public HisVersionReviseReturnDataBo(DynamicObject[] returnData) {
        this.returnData = returnData;
    }

    public DynamicObject[] getReturnData() {
        return returnData;
    }
}
