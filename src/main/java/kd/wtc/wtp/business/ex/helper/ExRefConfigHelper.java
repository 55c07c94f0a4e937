/*
 * Maps six preset exception-attribute ids to preset attendance items of two kinds, an item under
 * the attendance organization and a result item, and loads the matched item records. A static
 * initializer fills both lookup maps and then creates the one shared service helper that every
 * query method reads through. Each getter looks the attribute id up in one map and, where it
 * returns a record, passes the found id to the helper. Attribute ids outside the six mapped ones
 * yield null instead of a query.
 */
package kd.wtc.wtp.business.ex.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * <p>
 *     字段匹配
 *     根据结果项
 * </p>
 * */
public class ExRefConfigHelper {

    /**
     * Entity number the shared helper is bound to, so every queryOne call in this class reads
     * attendance-item records.
     */
    private final static String PAGENUMBER_ATTITEM = "wtbd_attitem";

    /**
     * 几种预置的常用异常属性Id
     * 迟到        PD_1010_S
     * 早退        PD_1020_S
     * 旷工        PD_1030_S
     * 缺卡        PD_1040_S
     * 早到        PD_1050_S
     * 晚走        PD_1060_S
     */
    private static final Long EX_LATE_ID = PreDataExAttribute.PD_1010_S;
    private static final Long EX_LEAVE_LATE_ID = PreDataExAttribute.PD_1060_S;
    private static final Long EX_ARRIVE_EARLY_ID = PreDataExAttribute.PD_1050_S;
    private static final Long EX_MISS_CARD_ID = PreDataExAttribute.PD_1040_S;
    private static final Long EX_ABSENTEEISM_ID = PreDataExAttribute.PD_1030_S;
    private static final Long EX_LEAVE_EARLY_ID = PreDataExAttribute.PD_1020_S;

    /**
     * 几种项目在【考勤组织】下的预置项目Id
     * 迟到        PD_EX_1070_S
     * 早退        PD_EX_1080_S
     * 旷工        PD_EX_1100_S
     * 缺卡        PD_EX_1090_S
     * 早到        PD_EX_1110_S
     * 晚走        PD_EX_1120_S
     */
    private static final Long ORG_LATE_ITEM_ID = PreDataAttItem.PD_EX_1070_S;
    private static final Long ORG_LEAVE_LATE_ITEM_ID = PreDataAttItem.PD_EX_1120_S;
    private static final Long ORG_ARRIVE_EARLY_ITEM_ID = PreDataAttItem.PD_EX_1110_S;
    private static final Long ORG_MISS_CARD_ITEM_ID = PreDataAttItem.PD_EX_1090_S;
    private static final Long ORG_ABSENTEEISM_ITEM_ID = PreDataAttItem.PD_EX_1100_S;
    private static final Long ORG_LEAVE_EARLY_ITEM_ID = PreDataAttItem.PD_EX_1080_S;

    /**
     * 几种项目在【结果项目】下的预置项目Id
     * 迟到        PD_EX_1010_S
     * 早退        PD_EX_1020_S
     * 旷工        PD_EX_1040_S
     * 缺卡        PD_EX_1030_S
     * 早到        PD_EX_1050_S
     * 晚走        PD_EX_1060_S
     */
    private static final Long RESULT_LATE_ITEM_ID = PreDataAttItem.PD_EX_1010_S;
    private static final Long RESULT_LEAVE_LATE_ITEM_ID = PreDataAttItem.PD_EX_1060_S;
    private static final Long RESULT_ARRIVE_EARLY_ITEM_ID = PreDataAttItem.PD_EX_1050_S;
    private static final Long RESULT_MISS_CARD_ITEM_ID = PreDataAttItem.PD_EX_1030_S;
    private static final Long RESULT_ABSENTEEISM_ITEM_ID = PreDataAttItem.PD_EX_1040_S;
    private static final Long RESULT_LEAVE_EARLY_ITEM_ID = PreDataAttItem.PD_EX_1020_S;

    /**
     * Preset item loaded by getDiffItem; it is not tied to any exception attribute and appears in
     * neither map.
     */
    private static final Long DIFFITEMID = PreDataAttItem.PD_EX_1130_S;

    /**
     * Keyed by exception-attribute id, valued by the organization-level item id. It is filled once
     * in the static block and after that only read through get.
     */
    private static final Map<Long, Long> ATTRIBUTE_REF_ITEM_MAP = Maps.newHashMapWithExpectedSize(6);

    /**
     * Same six attribute keys as the map above, but valued by the result-item ids, so the two maps
     * give different items for the same attribute.
     */
    private static final Map<Long, Long> ATTRIBUTE_REF_RESULT_ITEM_MAP = Maps.newHashMapWithExpectedSize(6);

    /**
     * Assigned in the static block after both maps are filled; static methods can run only after
     * class initialization, so they always see it set.
     */
    private static HRBaseServiceHelper helper;

    static {
        ATTRIBUTE_REF_ITEM_MAP.put(EX_LATE_ID, ORG_LATE_ITEM_ID);
        ATTRIBUTE_REF_ITEM_MAP.put(EX_LEAVE_LATE_ID, ORG_LEAVE_LATE_ITEM_ID);
        ATTRIBUTE_REF_ITEM_MAP.put(EX_ARRIVE_EARLY_ID, ORG_ARRIVE_EARLY_ITEM_ID);
        ATTRIBUTE_REF_ITEM_MAP.put(EX_MISS_CARD_ID, ORG_MISS_CARD_ITEM_ID);
        ATTRIBUTE_REF_ITEM_MAP.put(EX_ABSENTEEISM_ID, ORG_ABSENTEEISM_ITEM_ID);
        ATTRIBUTE_REF_ITEM_MAP.put(EX_LEAVE_EARLY_ID, ORG_LEAVE_EARLY_ITEM_ID);

        ATTRIBUTE_REF_RESULT_ITEM_MAP.put(EX_LATE_ID, RESULT_LATE_ITEM_ID);
        ATTRIBUTE_REF_RESULT_ITEM_MAP.put(EX_LEAVE_LATE_ID, RESULT_LEAVE_LATE_ITEM_ID);
        ATTRIBUTE_REF_RESULT_ITEM_MAP.put(EX_ARRIVE_EARLY_ID, RESULT_ARRIVE_EARLY_ITEM_ID);
        ATTRIBUTE_REF_RESULT_ITEM_MAP.put(EX_MISS_CARD_ID, RESULT_MISS_CARD_ITEM_ID);
        ATTRIBUTE_REF_RESULT_ITEM_MAP.put(EX_ABSENTEEISM_ID, RESULT_ABSENTEEISM_ITEM_ID);
        ATTRIBUTE_REF_RESULT_ITEM_MAP.put(EX_LEAVE_EARLY_ID, RESULT_LEAVE_EARLY_ITEM_ID);

        helper = new HRBaseServiceHelper(PAGENUMBER_ATTITEM);
    }

    /**
     * Throwing here, instead of an empty body, also blocks instantiation through reflection.
     */
    private ExRefConfigHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 异常类别根据不同的属性返回对应的项目
     * */
    public static DynamicObject getOriItemId(final long attributeId){
        // The primitive attributeId is boxed to Long, matching the Long keys, so the lookup finds
        // the preset entries.
        Long oriItemId = ATTRIBUTE_REF_ITEM_MAP.get(attributeId);
        // Null means the attribute is not one of the six mapped ones; a zero id is also treated as
        // no item, and both return null without querying.
        if(oriItemId == null || 0 == oriItemId){
            return null;
        }
        return helper.queryOne(oriItemId);
    }

    /**
     * 异常类别根据不同的属性返回对应的结果项目
     * */
    public static DynamicObject getResultItem(final long attributeId){
        Long id = ATTRIBUTE_REF_RESULT_ITEM_MAP.get(attributeId);
        if(id == null || 0 == id){
            return null;
        }
        // Same null and zero guard as getOriItemId, but the id comes from the result-item map.
        return helper.queryOne(id);
    }

    /**
     * 异常类别根据不同的属性返回对应的结果项目id
     * */
    public static Long getResultItemId(final long attributeId){
        // Returns the raw map value with no zero check and no query, so an unmapped attribute
        // gives null rather than an id.
        return ATTRIBUTE_REF_RESULT_ITEM_MAP.get(attributeId);
    }

    public static DynamicObject getDiffItem(){
        // No guard here: the preset id is always passed straight to the query.
        return helper.queryOne(DIFFITEMID);
    }
}
