/* Stand-in for the ERP platform's control margin metadata. */
package kd.bos.metadata.form;

public class Margin {
    private String top;
    private String bottom;

    public void setTop(String top) {
        this.top = top;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}
