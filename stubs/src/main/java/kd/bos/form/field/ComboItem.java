/* Stand-in for the ERP platform's combo item. */
package kd.bos.form.field;

public class ComboItem {
    private String value;

    public ComboItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
