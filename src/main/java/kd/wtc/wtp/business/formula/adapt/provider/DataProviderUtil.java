/*
 * Resolves the value of a formula data item by key. When a date dimension and a per-key data type
 * map are supplied and the key has a type, the value is read straight from the dimension and
 * normalized by that type. Otherwise the key and the scene code from the parameter map form a
 * lookup key into the provider map. A found provider receives the map, enriched with an att item
 * or const param id; a miss falls back to extension plugins and then to null.
 */
package kd.wtc.wtp.business.formula.adapt.provider;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

import kd.bos.util.CollectionUtils;
import kd.sdk.wtc.wtp.business.formula.FormulaDataProvideExtPlugin;
import kd.sdk.wtc.wtp.business.formula.OnDataProvideEvent;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;

public class  DataProviderUtil {

    /**
     * Passes no dimension and no type map, so resolution always goes through the provider map or
     * the extension plugins.
     */
    public static Object getData(String dataProviderKey, Map<String,Object> paramMap, Map<String, DataProvider> dataProviderMap, WTCPluginProxy<FormulaDataProvideExtPlugin> extPlugin) {
        return getData(dataProviderKey,paramMap,null,null, dataProviderMap, extPlugin);
    }
    public static Object getData(String dataProviderKey, Map<String,Object> paramMap, RetrievalAttFileDateDimension dimension, Map<String, WTCDataTypeEnum> unicodeDataType, Map<String, DataProvider> dataProviderMap, WTCPluginProxy<FormulaDataProvideExtPlugin> extPlugin){
        String sceneCode = (String) paramMap.get("sceneCode");
        // The dimension shortcut needs all three: a dimension, a type map and an entry for this
        // key; an untyped key falls through to the provider lookup even when a dimension is given.
        if(dimension != null && unicodeDataType != null && unicodeDataType.containsKey(dataProviderKey)){
            WTCDataTypeEnum wtcDataTypeEnum = unicodeDataType.get(dataProviderKey);
            if(wtcDataTypeEnum.equals(WTCDataTypeEnum.BOOLEAN)){
                Object value = dimension.getValue(dataProviderKey);
                // Normalizes to "Y"/"N"; null or any other type is returned unchanged.
                if(value instanceof Boolean){
                    if((Boolean)value){
                        value = "Y";
                    }else{
                        value = "N";
                    }
                }else if(value instanceof Number){
                    // intValue truncates first, so 0.5 becomes 0 and yields "N", while 2 yields
                    // "Y".
                    int iv = ((Number)value).intValue();
                    if(iv!=0){
                        value = "Y";
                    }else{
                        value = "N";
                    }
                }else if(value instanceof String){
                    String str = (String)value;
                    // Only these four strings count as true, so "TRUE" or "yes" give "N".
                    if("1".equals(str) || "Y".equals(str) || "y".equals(str) || "true".equals(str)){
                        value = "Y";
                    }else{
                        value = "N";
                    }
                }
                return value;
            }else{
                if(wtcDataTypeEnum.equals(WTCDataTypeEnum.TEXT)){
                    // A value stored under the key plus "combo_tag" wins over the plain value; for
                    // key "k" it is read from "kcombo_tag".
                    Object enumValue = dimension.getValue(dataProviderKey+"combo_tag");
                    if(enumValue != null){
                        return enumValue;
                    }
                    return dimension.getValue(dataProviderKey);
                }else if (wtcDataTypeEnum.equals(WTCDataTypeEnum.NUM)){
                    Object value = dimension.getValue(dataProviderKey);
                    if (value instanceof Integer){
                        value = BigDecimal.valueOf(((Integer) value).longValue());
                        return value;
                    }else if (value instanceof Byte){
                        value = BigDecimal.valueOf(((Byte) value).longValue());
                        return value;
                    }else if (value instanceof Short){
                        value = BigDecimal.valueOf(((Short) value).longValue());
                        return value;
                    }else if (value instanceof Long){
                        value = BigDecimal.valueOf(((Long) value).longValue());
                        return value;
                    }else if (value instanceof Double){
                        value = BigDecimal.valueOf(((Double) value).doubleValue());
                        return value;
                    }else if (value instanceof Float){
                        value = BigDecimal.valueOf(((Float) value).doubleValue());
                        return value;
                    }else if (value instanceof BigInteger){
                        value = new BigDecimal(value.toString());
                        return value;
                    }
                    // An existing BigDecimal, null or any other type is returned as is.
                    return value;
                } else {
                    Object value = dimension.getValue(dataProviderKey);
                    return value;
                }
            }
        }
        // One provider serves every att item code and one every const param code, through the
        // shared keys built by getKey.
        DataProvider dataProvider = dataProviderMap.get(getKey(dataProviderKey, sceneCode));
        if (null == dataProvider) {
            // Plugins are asked only when some are registered; a null event result makes the
            // method return null.
            if (CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
                OnDataProvideEvent onDataProvideEvent = new OnDataProvideEvent(dataProviderKey, paramMap);
                extPlugin
                        .invokeReplace(plugin -> ((FormulaDataProvideExtPlugin) plugin).onDataProvide(onDataProvideEvent));
                if (null != onDataProvideEvent.getResult()) {
                    return onDataProvideEvent.getResult();
                }
            }
            return null;
        }else{
            // The id is added to the caller's map before the provider reads it, so that map is
            // changed in place.
            dealProviderKey(dataProviderKey,paramMap);
            return dataProvider.getDataCustom(paramMap);
        }
    }

    /**
     * Builds "scene$suffix": with scene "S1", an att item code gives "S1$attItem", a const param
     * code "S1$constParam", and any other key "k" gives "S1$k"; a null scene yields the prefix
     * "null$".
     */
    public static String getKey(String dataProviderKey, String sceneCode){
        if(FormulaCalcUtils.isAttItemCode(dataProviderKey)){
            return sceneCode+'$'+ "attItem";
        }else if(FormulaCalcUtils.isConstParamCode(dataProviderKey)){
            return sceneCode+'$'+ "constParam";
        }else{
            return sceneCode+'$'+dataProviderKey;
        }
    }
    /**
     * Any key that is not a const param code is treated as an att item code, so its id goes under
     * "attItemId"; either branch overwrites an earlier value under the same key.
     */
    private static void dealProviderKey(String dataProviderKey, Map<String,Object> paramMap){
        if(FormulaCalcUtils.isConstParamCode(dataProviderKey)){
            Long constParamBoId = FormulaCalcUtils.getConstParamBoIdByCode(dataProviderKey);
            paramMap.put("constParam", constParamBoId);
        }else{
            Long attItemBoId = FormulaCalcUtils.getAttItemBoIdByCode(dataProviderKey);
            paramMap.put("attItemId", attItemBoId);
        }
    }


}
