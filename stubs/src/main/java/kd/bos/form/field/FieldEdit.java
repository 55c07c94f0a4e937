/* Stand-in for the ERP platform's field editor control: whether the field must be filled is shown to the user. */
package kd.bos.form.field;

import java.util.Map;

import kd.bos.form.control.Control;
import standin.Store;

public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        Store.message(Map.of("control", String.valueOf(getKey()), "mustInput", mustInput));
    }
}
