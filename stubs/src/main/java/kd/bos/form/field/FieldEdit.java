/* Stand-in for the ERP platform's field editor control. */
package kd.bos.form.field;

public class FieldEdit {
    private final String key;
    private boolean mustInput;

    public FieldEdit(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
