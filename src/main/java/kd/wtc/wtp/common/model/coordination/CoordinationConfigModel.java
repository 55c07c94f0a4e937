package kd.wtc.wtp.common.model.coordination;

import java.io.Serializable;

import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;

/**
 * What a coordination does with one configured type when no rule matched: clear the file's value
 * (setEmpty TRUE), keep the previous one (FALSE), or leave the matched value (null).
 */
public class CoordinationConfigModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private CoordinationConfTypeEnums coordinationConfTypeEnums;
    private Boolean setEmpty;

    public CoordinationConfTypeEnums getCoordinationConfTypeEnums() {
        return coordinationConfTypeEnums;
    }

    public void setCoordinationConfTypeEnums(CoordinationConfTypeEnums coordinationConfTypeEnums) {
        this.coordinationConfTypeEnums = coordinationConfTypeEnums;
    }

    public Boolean getSetEmpty() {
        return setEmpty;
    }

    public void setSetEmpty(Boolean setEmpty) {
        this.setEmpty = setEmpty;
    }
}
