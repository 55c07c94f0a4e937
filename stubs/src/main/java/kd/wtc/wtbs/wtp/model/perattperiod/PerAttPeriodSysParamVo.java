/* Stand-in for the platform's system parameters of personal attendance periods: cut at file versions, or which version a period belongs to. */
package kd.wtc.wtbs.wtp.model.perattperiod;

public class PerAttPeriodSysParamVo {
    private boolean cult;
    private String belongType;
    private int belongCustomDay;

    public boolean isCult() {
        return cult;
    }

    public void setCult(boolean cult) {
        this.cult = cult;
    }

    public String getBelongType() {
        return belongType;
    }

    public void setBelongType(String belongType) {
        this.belongType = belongType;
    }

    public int getBelongCustomDay() {
        return belongCustomDay;
    }

    public void setBelongCustomDay(int belongCustomDay) {
        this.belongCustomDay = belongCustomDay;
    }
}
