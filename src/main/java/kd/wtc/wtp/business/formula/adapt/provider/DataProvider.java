package kd.wtc.wtp.business.formula.adapt.provider;

import java.util.Map;

/**
 * 公式取数提供者，由调用方按 "场景$attItem"、"场景$constParam" 或 "场景$唯一标识" 注册
 * (FormulaService.setDataProviderMap)。
 */
public interface DataProvider {

    /**
     * @param paramMap 公式上下文，已放入 attItemId 或 constParam
     * @return 取数值
     */
    Object getDataCustom(Map<String, Object> paramMap);
}
