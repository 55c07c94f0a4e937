/* Stand-in for the HR rule engine's result of a rule: the field (param) it sets and the value. */
package kd.bos.ext.hr.ruleengine.infos;

public class ResultInfo {
    private String param;
    private String value;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
