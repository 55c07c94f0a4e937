/* Stand-in for the HR platform's formula engine: the value one formula wrote to a result item. */
package kd.hr.hbp.business.service.formula.cal.vo;

public class CalResultVO {
    private Object value;
    private String dataType;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
