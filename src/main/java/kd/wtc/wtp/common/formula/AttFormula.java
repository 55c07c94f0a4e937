/*
 * Holds one attendance formula: its id and name, the executable expression text, and what it
 * depends on. Calculation items and functions are listed by unique code, result items by id, and
 * the ids of the items it exports are kept separately. It is a plain mutable bean whose setters
 * store the given sets and whose getters return those same objects, so changing a returned set
 * changes the formula.
 */
package kd.wtc.wtp.common.formula;

import java.util.Set;

/**
 * 考勤公式：执行表达式及其依赖的计算项、函数、结果项目
 */
public class AttFormula {
    private Long id;
    private String name;
    private String executeCode;
    /**
     * Keyed by unique code, like the function set below, whereas the two sets after that hold
     * numeric ids.
     */
    private Set<String> dependedCalItemUnicodeSet;
    private Set<String> dependedFuncUnicodeSet;
    /**
     * Ids of the result items the expression reads, kept apart from exportItemIdSet, which lists
     * the ids it exports.
     */
    private Set<Long> dependedResultItemIdSet;
    private Set<Long> exportItemIdSet;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public Set<String> getDependedCalItemUnicodeSet() {
        return dependedCalItemUnicodeSet;
    }

    public void setDependedCalItemUnicodeSet(Set<String> dependedCalItemUnicodeSet) {
        this.dependedCalItemUnicodeSet = dependedCalItemUnicodeSet;
    }

    public Set<String> getDependedFuncUnicodeSet() {
        return dependedFuncUnicodeSet;
    }

    public void setDependedFuncUnicodeSet(Set<String> dependedFuncUnicodeSet) {
        this.dependedFuncUnicodeSet = dependedFuncUnicodeSet;
    }

    public Set<Long> getDependedResultItemIdSet() {
        return dependedResultItemIdSet;
    }

    public void setDependedResultItemIdSet(Set<Long> dependedResultItemIdSet) {
        this.dependedResultItemIdSet = dependedResultItemIdSet;
    }

    public Set<Long> getExportItemIdSet() {
        return exportItemIdSet;
    }

    public void setExportItemIdSet(Set<Long> exportItemIdSet) {
        this.exportItemIdSet = exportItemIdSet;
    }

    @Override
    public String toString() {
        // Each set is printed through its own toString, and a set that was never set prints as
        // null.
        return "AttFormula{id=" + id +
                ", name=" + name +
                ", executeCode=" + executeCode +
                ", dependedCalItemUnicodeSet=" + dependedCalItemUnicodeSet +
                ", dependedFuncUnicodeSet=" + dependedFuncUnicodeSet +
                ", dependedResultItemIdSet=" + dependedResultItemIdSet +
                ", exportItemIdSet=" + exportItemIdSet +
                '}';
    }
}
