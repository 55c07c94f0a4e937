/* Stand-in for the platform's task categories of the concurrency control. */
package kd.wtc.wtbs.business.task.enums;

public enum TaskCategoryEnum {
    QT_TIE("QT_TIE");

    private final String code;

    TaskCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
