/* Stand-in for the ERP platform's message center: sent messages are kept in the store, a retraction too. */
package kd.bos.servicehelper.workflow;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.msg.info.MessageInfo;
import standin.Store;

public final class MessageCenterServiceHelper {
    private MessageCenterServiceHelper() {
    }

    public static void batchSendMessages(List<MessageInfo> messages) {
        messages.forEach(Store::message);
    }

    public static void retractMessage(Long messageId) {
        Store.message(Map.of("retract", messageId));
    }
}
