/*
 * Holds the data loaded before per-person attendance periods are generated, keyed by Long ids:
 * file versions, period file schemes, period entries, periods that already exist, attendance state
 * info and the ids that already have a period. It also holds the system parameters. It can be
 * filled three ways: the seven-argument constructor, the setters, or the single-use Builder
 * obtained from with(). The object keeps references to the maps it is given and does not copy
 * them, and every getter returns the stored reference. getPeriodEntryNameMap derives an id-to-name
 * lookup from periodEntryListMap on its first call and keeps it from then on.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 考勤期间生成前缓存实体
 */
public class PerPeriodGenPreEntity {

    @NotNull
    private Map<Long, List<AttFileVersionEntity>> attFileVersionMap;
    @NotNull
    private Map<Long, List<PeriodFileSchEntity>> periodFileSchListMap;
    @NotNull
    private Map<Long, List<PeriodEntryEntity>> periodEntryListMap;
    @NotNull
    private Map<Long, Map<String, PerPeriodEntity>> existPeriodEntryListMap;
    @NotNull
    private Map<Long, AttStateInfoBO> attStateInfoMap;
    @NotNull
    private PerAttPeriodSysParamVo perAttPeriodSysParams;
    @NotNull
    private Set<Long> hasPerFileId;
    /**
     * Only the setter and the Builder fill this; the seven-argument constructor leaves it null.
     */
    private Map<Long,String> existsAttFileMap;

    /**
     * Lazily derived cache; it has no setter and is filled only by getPeriodEntryNameMap.
     */
    private Map<Long, String> periodEntryNameMap;
    //是否忽略覆盖校验
    private boolean ignoreCheck;

    public Map<Long,String> getExistsAttFileMap(){
        return existsAttFileMap;
    }

    public void setExistsAttFileMap(Map<Long,String> existsAttFileMap){
        this.existsAttFileMap = existsAttFileMap;
    }

    /**
     * Each setter writes straight into the wrapped entity and returns the same Builder, so calls
     * can be chained in any order before build().
     */
    public static class Builder{
        protected PerPeriodGenPreEntity entity;
        /**
         * The constructor is protected, so code outside the package and subclasses gets a Builder
         * through with(), which wraps a new empty entity.
         */
        protected Builder(PerPeriodGenPreEntity entity){
            this.entity = entity;
        }

        public Builder attFileVersionMap(@NotNull Map<Long, List<AttFileVersionEntity>> val){
            entity.attFileVersionMap = val;
            return this;
        }

        public Builder periodFileSchListMap(@NotNull Map<Long, List<PeriodFileSchEntity>> val){
            entity.periodFileSchListMap = val;
            return this;
        }

        public Builder periodEntryListMap(@NotNull Map<Long, List<PeriodEntryEntity>> val){
            entity.periodEntryListMap = val;
            return this;
        }

        public Builder existPeriodEntryListMap(@NotNull Map<Long, Map<String, PerPeriodEntity>> val) {
            entity.existPeriodEntryListMap = val;
            return this;
        }

        public Builder attStateInfoMap(@NotNull Map<Long, AttStateInfoBO> val) {
            entity.attStateInfoMap = val;
            return this;
        }

        public Builder perAttPeriodSysParams(@NotNull PerAttPeriodSysParamVo val) {
            entity.perAttPeriodSysParams = val;
            return this;
        }

        public Builder hasPerFileId(@NotNull Set<Long> val) {
            entity.hasPerFileId = val;
            return this;
        }

        public Builder existsAttFileMap(@NotNull Map<Long,String> existsAttFileMap){
            entity.existsAttFileMap = existsAttFileMap;
            return this;
        }

        /**
         * The Builder drops its reference after handing the entity over, so a setter or build()
         * called afterwards on the same Builder throws a NullPointerException or returns null.
         * Each Builder therefore yields exactly one entity.
         */
        public PerPeriodGenPreEntity build(){
            PerPeriodGenPreEntity tmp = this.entity;
            entity = null;
            return tmp;
        }
    }

    public PerPeriodGenPreEntity() {
    }

    /**
     * Sets the seven core maps and parameters; existsAttFileMap, periodEntryNameMap and
     * ignoreCheck keep their defaults.
     */
    public PerPeriodGenPreEntity(
            @NotNull Map<Long, List<AttFileVersionEntity>> attFileVersionMap,
            @NotNull Map<Long, List<PeriodFileSchEntity>> periodFileSchListMap,
            @NotNull Map<Long, List<PeriodEntryEntity>> periodEntryListMap,
            @NotNull Map<Long, Map<String, PerPeriodEntity>> existPeriodEntryListMap,
            @NotNull Map<Long, AttStateInfoBO> attStateInfoMap,
            @NotNull PerAttPeriodSysParamVo perAttPeriodSysParams, @NotNull Set<Long> hasPerFileId) {
        this.attFileVersionMap = attFileVersionMap;
        this.periodFileSchListMap = periodFileSchListMap;
        this.periodEntryListMap = periodEntryListMap;
        this.existPeriodEntryListMap = existPeriodEntryListMap;
        this.attStateInfoMap = attStateInfoMap;
        this.perAttPeriodSysParams = perAttPeriodSysParams;
        this.hasPerFileId = hasPerFileId;
    }

    public static Builder with(){
        return new Builder(new PerPeriodGenPreEntity());
    }

    public Map<Long, List<AttFileVersionEntity>> getAttFileVersionMap() {
        return attFileVersionMap;
    }

    public void setAttFileVersionMap(Map<Long, List<AttFileVersionEntity>> attFileVersionMap) {
        this.attFileVersionMap = attFileVersionMap;
    }

    public Map<Long, List<PeriodFileSchEntity>> getPeriodFileSchListMap() {
        return periodFileSchListMap;
    }

    public void setPeriodFileSchListMap(Map<Long, List<PeriodFileSchEntity>> periodFileSchListMap) {
        this.periodFileSchListMap = periodFileSchListMap;
    }

    public Map<Long, List<PeriodEntryEntity>> getPeriodEntryListMap() {
        return periodEntryListMap;
    }

    public void setPeriodEntryListMap(Map<Long, List<PeriodEntryEntity>> periodEntryListMap) {
        this.periodEntryListMap = periodEntryListMap;
    }

    public Map<Long, Map<String, PerPeriodEntity>> getExistPeriodEntryListMap() {
        return existPeriodEntryListMap;
    }

    public void setExistPeriodEntryListMap(
            Map<Long, Map<String, PerPeriodEntity>> existPeriodEntryListMap) {
        this.existPeriodEntryListMap = existPeriodEntryListMap;
    }

    public PerAttPeriodSysParamVo getPerAttPeriodSysParams() {
        return perAttPeriodSysParams;
    }

    public void setPerAttPeriodSysParams(PerAttPeriodSysParamVo perAttPeriodSysParams) {
        this.perAttPeriodSysParams = perAttPeriodSysParams;
    }

    public Map<Long, AttStateInfoBO> getAttStateInfoMap() {
        return attStateInfoMap;
    }

    public void setAttStateInfoMap(Map<Long, AttStateInfoBO> attStateInfoMap) {
        this.attStateInfoMap = attStateInfoMap;
    }

    public Set<Long> getHasPerFileId() {
        return hasPerFileId;
    }

    public void setHasPerFileId(Set<Long> hasPerFileId) {
        this.hasPerFileId = hasPerFileId;
    }

    /**
     * The map is built only on the first call that finds periodEntryListMap non-null; later calls
     * return the cached map even if setPeriodEntryListMap has replaced the source since. If
     * periodEntryListMap is null, this returns null.
     */
    public Map<Long, String> getPeriodEntryNameMap() {
        if(periodEntryNameMap == null && periodEntryListMap != null){
            // Capacity is sized at 36 per key. For example, 2 keys give an expected size of 72.
            periodEntryNameMap = Maps.newHashMapWithExpectedSize(periodEntryListMap.size() * 36);
            Collection<List<PeriodEntryEntity>> values = periodEntryListMap.values();
            if(!CollectionUtils.isEmpty(values)){
                // All lists are flattened into one map, so an id that appears under two keys keeps
                // the name from the later entry. For example, lists [1,2] and [3,4] give four
                // id-to-name pairs.
                for (List<PeriodEntryEntity> value : values) {
                    for (PeriodEntryEntity periodEntryEntity : value) {
                        periodEntryNameMap.put(periodEntryEntity.getId(),periodEntryEntity.getName());
                    }
                }
            }
        }
        return periodEntryNameMap;
    }

    public boolean isIgnoreCheck() {
        return ignoreCheck;
    }

    public void setIgnoreCheck(boolean ignoreCheck) {
        this.ignoreCheck = ignoreCheck;
    }
}
