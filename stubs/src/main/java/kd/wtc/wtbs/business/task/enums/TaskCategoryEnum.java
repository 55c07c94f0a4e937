/* Stand-in for the platform's task categories (concurrency control, period sync). */
package kd.wtc.wtbs.business.task.enums;

public enum TaskCategoryEnum {
    QT_TIE("QT_TIE"),
    WTP_PERIOD("wtp_period");

    private final String code;

    TaskCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
