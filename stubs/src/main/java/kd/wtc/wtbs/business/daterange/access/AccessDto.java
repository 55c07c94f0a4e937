/* Stand-in for the platform's access rule: conditions and how they are joined (0 all, 1 any, 2 expression), with the expression. */
package kd.wtc.wtbs.business.daterange.access;

import java.util.List;

public class AccessDto {
    private List<ConditionDto> conditionList;
    private String conditionExpressType;
    private String conditionExpressStr;

    public List<ConditionDto> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionDto> conditionList) {
        this.conditionList = conditionList;
    }

    public String getConditionExpressType() {
        return conditionExpressType;
    }

    public void setConditionExpressType(String conditionExpressType) {
        this.conditionExpressType = conditionExpressType;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }
}
