/* Stand-in for the platform's preset attendance tags (wtbd_attendtag ids). */
package kd.wtc.wtbs.common.enums;

import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;

public enum AttendEnum {
    LEAVE(PreDataAttend.PD_LEAVE),
    SHIFT(PreDataAttend.PD_SHIFT);

    private final Long id;

    AttendEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
