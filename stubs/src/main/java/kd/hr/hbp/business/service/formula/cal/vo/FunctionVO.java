/* Stand-in for the HR platform's formula engine: a function formulas may call. */
package kd.hr.hbp.business.service.formula.cal.vo;

import java.util.Set;

public class FunctionVO {
    private String name;
    private String executeCode;
    private Set<String> importPackages;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExecuteCode() {
        return executeCode;
    }

    public void setExecuteCode(String executeCode) {
        this.executeCode = executeCode;
    }

    public Set<String> getImportPackages() {
        return importPackages;
    }

    public void setImportPackages(Set<String> importPackages) {
        this.importPackages = importPackages;
    }
}
