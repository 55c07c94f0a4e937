/* Stand-in for the HR rule engine's condition control: its page state (EDIT or VIEW) and its value. */
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;

public class TargetCondition extends Control {
    private String pageState;
    private String value;

    /** The condition set as JSON text. */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPageState(String pageState) {
        this.pageState = pageState;
    }
}
