/*
 * Reads one field from one row of an array of rows. getRealLineArr first normalises the input: an
 * array whose first element is a Map is returned as is, and an array of JSON strings is parsed
 * into one map per element. Any error during that step is logged and rethrown as a localised
 * KDBizException. getRetrievalItemArrLineDetailValue then checks the row index, the data and the
 * field in a fixed order, raising a KDBizException at the first failure. It returns the field
 * value, with Booleans turned into "Y" or "N".
 */
package kd.wtc.wtp.business.cumulate.formula;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCMaps;

/**
 * <h1>RetrievalItemArrUtils</h1>
 * <p>数组行处理</p>
 *
 */
public final class RetrievalItemArrUtils {

    private static final Log LOG = LogFactory.getLog(RetrievalItemArrUtils.class);

    /**
     * 获得实际的数据数组
     */
    private static Object[] getRealLineArr(Object[] objArr) {
        try {
            //空
            if (objArr == null || objArr.length == 0) {
                // Null and empty input both yield null rather than an empty array, and the public
                // reader treats null as having no data.
                return null;
            }
            //类型不对
            if (objArr.getClass().getComponentType() == null) {
                throw new IllegalArgumentException("illegal input type");
            }
            //不管有没有包装都已经是map
            if (objArr[0] instanceof Map) {
                // Only the first element is inspected to decide the kind of the whole array.
                return objArr;
            }
            //每个元素是json字符串，需要进行解析
            if (objArr[0].getClass().isAssignableFrom(String.class)) {
                // json 转为 map
                Object[] res = new HashMap[objArr.length];
                for (int i = 0; i < objArr.length; i++) {
                    JSONObject jsonObject = JSONObject.parseObject(objArr[i].toString());
                    Map<String, Object> resultMap = WTCMaps.JsonToMap(jsonObject);
                    res[i] = resultMap;
                }
                return res;
            }
            throw new IllegalArgumentException("llegal input type:" + objArr[0].getClass().getName());
        } catch (Exception exp) {
            LOG.warn("RetrievalItemArrUtils getRealLineArr fail:lineArr={}", objArr);
            throw new KDBizException(ResManager.loadKDString("数组参数不符合规范：{0}", "RetrievalItemArrUtils_1","wtc-wtp-business", exp.getMessage()));
        }
    }

    /**
     * 获取检索结果的数组行
     */
    public static Object getRetrievalItemArrLineDetailValue(Object[] lineArr, Integer rowNum, String fieldName) {
        //把明细真正结果集取出来
        lineArr = getRealLineArr(lineArr);
        // Normalisation runs before this check, so a malformed array is reported even when rowNum
        // is also null.
        if (rowNum == null) {
            LOG.warn("RetrievalItemArrUtils getRetrievalItemArrLineDetailValue fail:rowNum is null");
            throw new KDBizException(ResManager.loadKDString("所读取的行数不得为空。", "RetrievalItemArrUtils_2","wtc-wtp-business", rowNum));
        }
        if (rowNum < 0) {
            LOG.warn("RetrievalItemArrUtils getRetrievalItemArrLineDetailValue fail:rowNum < 0,rowNum={}", rowNum);
            throw new KDBizException(ResManager.loadKDString("所读取的行数（{0}）不得小于0。", "RetrievalItemArrUtils_3","wtc-wtp-business", rowNum));
        }
        if (lineArr == null || lineArr.length == 0) {
            LOG.warn("RetrievalItemArrUtils getRetrievalItemArrLineDetailValue fail:lineArr isEmpty");
            throw new KDBizException(ResManager.loadKDString("没有可读取的数据。", "RetrievalItemArrUtils_4","wtc-wtp-business"));
        }
        // Rows are zero-based: with 3 rows, indexes 0 to 2 are read and rowNum 3 is rejected here.
        if (rowNum >= lineArr.length) {
            LOG.warn("RetrievalItemArrUtils getRetrievalItemArrLineDetailValue fail:rowNum >= lineArr.length,rowNum={},lineArr.length={}", rowNum, lineArr.length);
            throw new KDBizException(ResManager.loadKDString("所读取的行数（{0}）超出可读取的数据范围（{1}）。", "RetrievalItemArrUtils_5","wtc-wtp-business", rowNum, lineArr.length));
        }
        if (!(lineArr[0] instanceof Map)) {
            LOG.warn("RetrievalItemArrUtils getRetrievalItemArrLineDetailValue fail:!(lineArr[0] instanceof Map,lineArr={}", lineArr[0].getClass().getName());
            throw new KDBizException(ResManager.loadKDString("不是map数组。", "RetrievalItemArrUtils_6","wtc-wtp-business"));
        }
        Map<String, Object> line = (Map<String, Object>) lineArr[rowNum];
        // containsKey separates a missing field, which is an error, from a field present with a
        // null value, which is returned as null.
        if (!line.containsKey(fieldName)) {
            LOG.warn("RetrievalItemArrUtils getRetrievalItemArrLineDetailValue fail:!line.containsKey(fieldName),line={},fieldName={}", line, fieldName);
            throw new KDBizException(ResManager.loadKDString("读取失败，不存在字段：{0}。", "RetrievalItemArrUtils_7","wtc-wtp-business", fieldName));
        }
        Object fieldValue = line.get(fieldName);
        // Boolean true becomes "Y" and false becomes "N"; values of every other type are returned
        // unchanged.
        if (fieldValue instanceof Boolean) {
            if ((Boolean) fieldValue) {
                fieldValue = "Y";
            } else {
                fieldValue = "N";
            }
        }
        return fieldValue;
    }

}
