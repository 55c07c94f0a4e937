/* Stand-in for the ERP platform's arguments of an operation about to run: it can be cancelled with a message. */
package kd.bos.form.events;

import kd.bos.form.operate.FormOperate;

public class BeforeDoOperationEventArgs {
    private boolean cancel;
    private String cancelMessage;
    private FormOperate source;

    /** The operation about to run. */
    public Object getSource() {
        return source;
    }

    public void setSource(FormOperate source) {
        this.source = source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
