/* Stand-in for the HR platform's formula result item (what a formula writes). */
package kd.hr.hbp.business.service.formula.entity.item;

import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;

public class ResultItem extends TreeNodeItem {
    private DataTypeEnum dataType;
    private String entityNumber;
    private int dataLength;
    private int scale;

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
