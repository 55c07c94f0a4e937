/*
 * Holds no state; defaultConfig returns a new, empty instance on every call.
 */
package kd.wtc.wtp.business.formula.adapt;

/**
 * 公式执行配置，目前只有默认配置
 */
public class FormulaConfig {

    public static FormulaConfig defaultConfig() {
        return new FormulaConfig();
    }

    @Override
    public String toString() {
        return "FormulaConfig{default}";
    }
}
