/* Stand-in for the platform's date properties of a roster day. */
package kd.wtc.wtbs.common.enums;

public enum DateAttribute {
    WORKDAY(1L);

    private final long id;

    DateAttribute(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
