/* Stand-in for the HR platform's export header of one entity: its properties, fields and following headers. */
package kd.hr.hies.business.export;

import java.util.ArrayList;
import java.util.List;

public class ExportHeaderWriterFormat {
    private String enityName;
    private List<String> properties = new ArrayList<>();
    private List<String> fields = new ArrayList<>();
    private List<ExportHeaderWriterFormat> next = new ArrayList<>();
    private int startColNumber;

    public String getEnityName() {
        return enityName;
    }

    public List<String> getProperties() {
        return properties;
    }

    public List<String> getFields() {
        return fields;
    }

    public List<ExportHeaderWriterFormat> getNext() {
        return next;
    }

    public int getStartColNumber() {
        return startColNumber;
    }

    public void setStartColNumber(int startColNumber) {
        this.startColNumber = startColNumber;
    }
}
