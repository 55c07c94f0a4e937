/* Stand-in for the HR platform's formula engine: the parsed formulas and functions of one calculation, in run order. */
package kd.hr.hbp.business.service.formula.cal.template;

import java.util.Map;

import org.apache.commons.jexl3.JexlScript;

public class FormulaParse {
    private final Map<String, JexlScript> formulas;
    private final Map<String, JexlScript> functions;

    public FormulaParse(Map<String, JexlScript> formulas, Map<String, JexlScript> functions) {
        this.formulas = formulas;
        this.functions = functions;
    }

    /** Stand-in internal: formula id -> parsed expression, in the order the formulas were given. */
    public Map<String, JexlScript> formulas() {
        return formulas;
    }

    /** Stand-in internal: function name -> parsed function. */
    public Map<String, JexlScript> functions() {
        return functions;
    }
}
