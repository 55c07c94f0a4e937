/*
 * Copies a formula result's value and data type into a serializable holder through the of factory;
 * there are no setters, so both fields stay fixed once of returns.
 */
package kd.wtc.wtp.business.formula.adapt.result;

import java.io.Serializable;

import kd.hr.hbp.business.service.formula.cal.vo.CalResultVO;

/**
 * Serializable value one formula wrote to a result item, built from CalResultVO.
 */
public class WTCCalResultVO implements Serializable {

    private static final long serialVersionUID = 4424795372312474375L;
    private Object value;
    private String dataType;

    public Object getValue() {
        return value;
    }

    public String getDataType() {
        return dataType;
    }

    public static WTCCalResultVO of(CalResultVO calResultVO) {
        WTCCalResultVO resultVO = new WTCCalResultVO();
        // The reference is kept as it is, so serializing this holder fails unless the value is
        // itself serializable.
        resultVO.value = calResultVO.getValue();
        resultVO.dataType = calResultVO.getDataType();
        return resultVO;
    }
}
