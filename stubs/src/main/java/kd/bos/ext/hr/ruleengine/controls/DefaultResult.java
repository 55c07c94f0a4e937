/* Stand-in for the HR rule engine's default-result control: holds the result JSON it shows. */
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;

public class DefaultResult extends Control {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
