/* Stand-in for the HR platform's formula engine: the results for one parameter id, keyed by result item code. */
package kd.hr.hbp.business.service.formula.cal.vo;

import java.util.Map;

public class CalResultDetailVO {
    private String paramId;
    private CalRecordVO calRecord;
    private Map<String, CalResultVO> sumResultMap;

    public String getParamId() {
        return paramId;
    }

    public void setParamId(String paramId) {
        this.paramId = paramId;
    }

    public CalRecordVO getCalRecord() {
        return calRecord;
    }

    public void setCalRecord(CalRecordVO calRecord) {
        this.calRecord = calRecord;
    }

    public Map<String, CalResultVO> getSumResultMap() {
        return sumResultMap;
    }

    public void setSumResultMap(Map<String, CalResultVO> sumResultMap) {
        this.sumResultMap = sumResultMap;
    }
}
