/* Stand-in for the platform's task source: started by a user or by a schedule. */
package kd.wtc.wtbs.business.task.common;

public enum WTCSource {
    MANUAL("1"),
    SCHEDULE("2");

    private final String code;

    WTCSource(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
