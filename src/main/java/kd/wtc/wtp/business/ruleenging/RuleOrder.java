/*
 * Plain mutable holder for one rule entry's order number, rule number and backward space; the ints
 * default to 0 and ruleNumber to null until set.
 */
package kd.wtc.wtp.business.ruleenging;

/**
 * description:
 * 规则分录的顺序号：顺序号、规则编号、与下一行的间隔（后向间隔）
 */
public class RuleOrder {

    private int order;

    /**
     * Typed as Object, so any id or number type can be stored, and callers must cast it when
     * reading.
     */
    private Object ruleNumber;

    private int backwardSpace;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Object getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(Object ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

    public int getBackwardSpace() {
        return backwardSpace;
    }

    public void setBackwardSpace(int backwardSpace) {
        this.backwardSpace = backwardSpace;
    }
}
