/* Stand-in for the platform's work-schedule check result. */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.ArrayList;
import java.util.List;

public class AttFileWorkSchCheckRes {
    private final List<String> messages = new ArrayList<>();

    public boolean isSuccess() {
        return messages.isEmpty();
    }

    public List<String> getMessages() {
        return messages;
    }
}
