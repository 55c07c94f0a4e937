/*
 * Describes one calculation item a formula can use: its id, name and unique code, its data type,
 * and the length, scale and rounding that shape its values. It is a plain mutable bean with no
 * constructor logic, so every field stays null or zero until its setter runs. AttResultItem reuses
 * the class unchanged.
 */
package kd.wtc.wtp.common.formula;

import java.math.RoundingMode;

import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;

/**
 * 公式计算项：唯一标识、数据类型及精度
 */
public class AttCalItem {
    private Long id;
    private String name;
    private String uniqueCode;
    private WTCDataTypeEnum dataType;
    private int dataLength;
    private int scale;
    private RoundingMode roundingMode;

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public WTCDataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(WTCDataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }

    @Override
    public String toString() {
        // Uses getSimpleName, so a subclass prints its own name, e.g. AttResultItem{id=1,
        // name=null, ...}; unset fields print as null or 0.
        return getClass().getSimpleName() + "{id=" + id +
                ", name=" + name +
                ", uniqueCode=" + uniqueCode +
                ", dataType=" + dataType +
                ", dataLength=" + dataLength +
                ", scale=" + scale +
                ", roundingMode=" + roundingMode +
                '}';
    }
}
