/* Stand-in for the ERP platform's listener told before a reference field's selection list opens. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
