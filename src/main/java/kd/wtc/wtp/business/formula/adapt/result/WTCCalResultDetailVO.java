/*
 * Serializable copy of a platform calculation result detail: the param id, success flag, error
 * message and trace, and a map of sum results converted one by one into WTCCalResultVO. Instances
 * come from of, which copies a CalResultDetailVO, or are filled through the setters.
 */
package kd.wtc.wtp.business.formula.adapt.result;

import java.io.Serializable;
import java.util.Map;

import kd.hr.hbp.business.service.formula.cal.vo.CalRecordVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalResultDetailVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalResultVO;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class WTCCalResultDetailVO implements Serializable {


    private static final long serialVersionUID = -1595658230918967580L;
    private String paramId;
    /**
     * Starts true, so a detail built from a source without a calc record reads as successful with
     * no error message.
     */
    private boolean isSuccess = true;
    private String errorMsg;

    private String errorTraceInfo;

    /**
     * Created empty so putSumResult works on a fresh instance; setSumResultMap replaces the map
     * that putSumResult later writes into.
     */
    private Map<String, WTCCalResultVO> sumResultMap = Maps.newHashMap();

    public String getParamId() {
        return paramId;
    }

    public void setParamId(String paramId) {
        this.paramId = paramId;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Map<String, WTCCalResultVO> getSumResultMap() {
        return sumResultMap;
    }

    public void setSumResultMap(Map<String, WTCCalResultVO> sumResultMap) {
        this.sumResultMap = sumResultMap;
    }


    public void putSumResult(String key, WTCCalResultVO calResultVO) {
        this.sumResultMap.put(key, calResultVO);
    }

    public String getErrorTraceInfo() {
        return errorTraceInfo;
    }

    public void setErrorTraceInfo(String errorTraceInfo) {
        this.errorTraceInfo = errorTraceInfo;
    }

    public static WTCCalResultDetailVO of(CalResultDetailVO detailVO){
        WTCCalResultDetailVO resultDetailVO = new WTCCalResultDetailVO();
        resultDetailVO.paramId = detailVO.getParamId();
        if(detailVO.getCalRecord()!=null){
            CalRecordVO calRecord = detailVO.getCalRecord();
            resultDetailVO.errorMsg  = calRecord.getErrorMsg();
            resultDetailVO.isSuccess = calRecord.isSuccess();
            resultDetailVO.errorTraceInfo = calRecord.getErrorTraceInfo();
        }
        // Keys are kept and each value is converted, so a source map with keys "a" and "b" yields
        // two converted entries under the same keys.
        if(detailVO.getSumResultMap()!=null){
            for(Map.Entry<String, CalResultVO> entry : detailVO.getSumResultMap().entrySet()){
                resultDetailVO.putSumResult(entry.getKey(),WTCCalResultVO.of(entry.getValue()));
            }
        }
        return resultDetailVO;
    }


}
