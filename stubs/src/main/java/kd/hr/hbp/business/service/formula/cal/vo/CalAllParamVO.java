/* Stand-in for the HR platform's formula engine: everything one calculation needs (values per parameter id, formulas, functions, items). */
package kd.hr.hbp.business.service.formula.cal.vo;

import java.util.List;
import java.util.Map;

public class CalAllParamVO {
    private Map<String, Map<String, Object>> paramIdToParamMap;
    private List<FormulaVO> formulaVOList;
    private List<FunctionVO> functionVOList;
    private Map<String, CalItemVO> uniqueCodeCalItemMap;

    public Map<String, Map<String, Object>> getParamIdToParamMap() {
        return paramIdToParamMap;
    }

    public void setParamIdToParamMap(Map<String, Map<String, Object>> paramIdToParamMap) {
        this.paramIdToParamMap = paramIdToParamMap;
    }

    public List<FormulaVO> getFormulaVOList() {
        return formulaVOList;
    }

    public void setFormulaVOList(List<FormulaVO> formulaVOList) {
        this.formulaVOList = formulaVOList;
    }

    public List<FunctionVO> getFunctionVOList() {
        return functionVOList;
    }

    public void setFunctionVOList(List<FunctionVO> functionVOList) {
        this.functionVOList = functionVOList;
    }

    public Map<String, CalItemVO> getUniqueCodeCalItemMap() {
        return uniqueCodeCalItemMap;
    }

    public void setUniqueCodeCalItemMap(Map<String, CalItemVO> uniqueCodeCalItemMap) {
        this.uniqueCodeCalItemMap = uniqueCodeCalItemMap;
    }
}
