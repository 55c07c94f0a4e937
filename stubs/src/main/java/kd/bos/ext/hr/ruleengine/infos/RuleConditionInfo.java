/* Stand-in for the HR rule engine's condition set: the conditions and the expression joining their names. */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.List;

public class RuleConditionInfo {
    private List<ConditionInfo> conditionList;
    private String conditionExpressStr;
    private List<ConditionExpressInfo> conditionExpressList;

    /** The conditions as the person filter keeps them; all must hold. */
    public List<ConditionExpressInfo> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<ConditionExpressInfo> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionInfo> conditionList) {
        this.conditionList = conditionList;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }
}
