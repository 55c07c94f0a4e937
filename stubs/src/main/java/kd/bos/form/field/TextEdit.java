/* Stand-in for the ERP platform's text field control. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class TextEdit extends Control {
    private boolean mustInput;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
