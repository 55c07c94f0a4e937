/* Stand-in for the platform's task form: how a task is shown and the parameters it starts with. */
package kd.wtc.wtbs.business.formtask;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.CloseCallBack;

public class WTCTaskForm {
    private String type;
    private String caption;
    private boolean canStop;
    private boolean canBackground;
    private CloseCallBack closeCallBack;
    private String clickClassName;
    private Map<String, Object> customParams = new HashMap<>();

    public void setType(String type) {
        this.type = type;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCanStop(boolean canStop) {
        this.canStop = canStop;
    }

    public void setCanBackground(boolean canBackground) {
        this.canBackground = canBackground;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void setClickClassName(String clickClassName) {
        this.clickClassName = clickClassName;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }
}
