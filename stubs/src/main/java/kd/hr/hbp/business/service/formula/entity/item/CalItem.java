/* Stand-in for the HR platform's formula calculation item (a tree node a formula can read). */
package kd.hr.hbp.business.service.formula.entity.item;

import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;

public class CalItem extends TreeNodeItem {
    private DataTypeEnum dataType;
    private boolean checkHourMinSec;

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public void setCheckHourMinSec(boolean checkHourMinSec) {
        this.checkHourMinSec = checkHourMinSec;
    }
}
