/* Stand-in for the HR rule engine's condition: a property (param), a compare operator and a value. */
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionExpressInfo {
    private String param;
    private String operators;
    private Object value;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
