/* Stand-in for the extension SDK's data-provide event: the item key and parameters asked for, and the plugin's result. */
package kd.sdk.wtc.wtp.business.formula;

import java.util.Map;

public class OnDataProvideEvent {
    private final String key;
    private final Map<String, Object> params;
    private Object result;

    public OnDataProvideEvent(String key, Map<String, Object> params) {
        this.key = key;
        this.params = params;
    }

    public String getKey() {
        return key;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
