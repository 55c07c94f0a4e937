/*
 * Holds one formula function: its name, the executable code text and the packages that code
 * imports. The setter stores the given set and the getter returns that same object.
 */
package kd.wtc.wtp.common.formula;

import java.util.Set;

/**
 * 公式函数：名称、执行表达式及导入包
 */
public class AttFunction {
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

    @Override
    public String toString() {
        // Null fields print as null, e.g. AttFunction{name=null, executeCode=null,
        // importPackages=null}.
        return "AttFunction{name=" + name +
                ", executeCode=" + executeCode +
                ", importPackages=" + importPackages +
                '}';
    }
}
