/* Stand-in for the ERP platform's flex panel metadata: builds the control description a container inserts. */
package kd.bos.metadata.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.form.Style;

public class FlexPanelAp {
    private String key;
    private Style style;

    public void setKey(String key) {
        this.key = key;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("type", "flexpanel");
        control.put("style", style);
        return control;
    }
}
