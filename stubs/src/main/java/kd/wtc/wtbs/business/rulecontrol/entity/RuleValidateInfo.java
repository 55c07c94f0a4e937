/* Stand-in for the platform's rule validation result. */
package kd.wtc.wtbs.business.rulecontrol.entity;

import java.util.ArrayList;
import java.util.List;

public class RuleValidateInfo {
    private final List<String> msgList = new ArrayList<>();

    public boolean isSuccess() {
        return msgList.isEmpty();
    }

    public List<String> getMsgList() {
        return msgList;
    }
}
