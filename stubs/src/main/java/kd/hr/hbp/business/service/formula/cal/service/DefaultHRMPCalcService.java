/*
 * Stand-in for the HR platform's formula engine. Expressions are parsed and run by commons-jexl3: a formula's
 * executable code reads items by their unique codes and assigns its result to the result item's code; a
 * function's code is a JEXL function, e.g. "function(a, b) { a > b ? a : b }", called by the function's name.
 */
package kd.hr.hbp.business.service.formula.cal.service;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;

import kd.hr.hbp.business.service.formula.cal.template.FormulaParse;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalRecordVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalResultDetailVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalResultVO;
import kd.hr.hbp.business.service.formula.cal.vo.FormulaVO;
import kd.hr.hbp.business.service.formula.cal.vo.FunctionVO;

public class DefaultHRMPCalcService {
    private static final DefaultHRMPCalcService INSTANCE = new DefaultHRMPCalcService();
    private final JexlEngine engine = new JexlBuilder().strict(true).silent(false).create();

    public static DefaultHRMPCalcService getInstance() {
        return INSTANCE;
    }

    /** Parses the formulas and functions of the parameters; a formula that does not parse throws. */
    public FormulaParse createBizClassImpl(Object bizClass, CalAllParamVO paramVO) {
        Map<String, JexlScript> formulas = new LinkedHashMap<>();
        for (FormulaVO formula : paramVO.getFormulaVOList()) {
            formulas.put(formula.getId(), engine.createScript(formula.getExecuteCode()));
        }
        Map<String, JexlScript> functions = new HashMap<>();
        for (FunctionVO function : paramVO.getFunctionVOList()) {
            functions.put(function.getName(), engine.createScript(function.getExecuteCode()));
        }
        return new FormulaParse(formulas, functions);
    }

    /** The proportional variant; the stand-in has no proportional calculation, so it parses the same way. */
    public FormulaParse createBizProportionClassImpl(Object bizClass, CalAllParamVO paramVO) {
        return createBizClassImpl(bizClass, paramVO);
    }

    /**
     * Runs the formulas, in order, once for each parameter id on that id's values. The values a run assigns to
     * known items are its results, converted to the item's type, scale and rounding. A formula that fails ends
     * the run of that id with an unsuccessful record.
     */
    public Map<String, CalResultDetailVO> calc(FormulaParse parse, FormulaParse proportionParse, CalAllParamVO paramVO,
                                               List<String> paramIds) throws Exception {
        Map<String, CalResultDetailVO> result = new LinkedHashMap<>();
        for (String paramId : paramIds) {
            Set<String> assigned = new LinkedHashSet<>();
            MapContext context = new MapContext() {
                @Override
                public void set(String name, Object value) {
                    assigned.add(name);
                    super.set(name, value);
                }
            };
            parse.functions().forEach(context::set);
            paramVO.getParamIdToParamMap().getOrDefault(paramId, new HashMap<>()).forEach(context::set);
            assigned.clear();
            CalRecordVO record = new CalRecordVO();
            record.setSuccess(true);
            try {
                for (JexlScript formula : parse.formulas().values()) {
                    formula.execute(context);
                }
            } catch (JexlException | ArithmeticException e) {
                record.setSuccess(false);
                record.setErrorMsg(e.getMessage());
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                record.setErrorTraceInfo(trace.toString());
            }
            Map<String, CalResultVO> sums = new LinkedHashMap<>();
            for (String code : assigned) {
                CalItemVO item = paramVO.getUniqueCodeCalItemMap().get(code);
                if (item != null) {
                    CalResultVO value = new CalResultVO();
                    value.setDataType(item.getDataType());
                    value.setValue(convert(context.get(code), item));
                    sums.put(code, value);
                }
            }
            CalResultDetailVO detail = new CalResultDetailVO();
            detail.setParamId(paramId);
            detail.setCalRecord(record);
            detail.setSumResultMap(sums);
            result.put(paramId, detail);
        }
        return result;
    }

    private static Object convert(Object value, CalItemVO item) {
        if (value == null) {
            return null;
        }
        if ("NUM".equals(item.getDataType())) {
            BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
            return item.getRoundingMode() == null ? number : number.setScale(item.getScale(), item.getRoundingMode());
        }
        return "TEXT".equals(item.getDataType()) ? value.toString() : value;
    }
}
