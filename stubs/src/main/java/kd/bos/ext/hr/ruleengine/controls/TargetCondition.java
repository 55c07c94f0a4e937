/* Stand-in for the HR rule engine's condition control: its page state (EDIT or VIEW). */
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;

public class TargetCondition extends Control {
    private String pageState;

    public String getPageState() {
        return pageState;
    }

    public void setPageState(String pageState) {
        this.pageState = pageState;
    }
}
