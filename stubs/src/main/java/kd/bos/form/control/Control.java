/* Stand-in for the ERP platform's form control: known by its key. */
package kd.bos.form.control;

public class Control {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
