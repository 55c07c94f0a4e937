/*
 * Bundles what one sub-task of an attendance period task works on: task and sub-task ids, task
 * details, the per-person period entities, the calculation sub-task, the generation pre-data, and
 * person ids grouped by cut type. The constructor writes taskId and subTaskId onto the given
 * calculation sub-task. It also seeds the cut-type map with an empty set for CUT and for NOT_CUT,
 * so callers can add ids to either group without a null check. After construction the fields are
 * plain accessors, and the setters replace references without re-syncing anything.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attperiod.perperiod.model.PerPeriodGenPreEntity;
import kd.wtc.wtp.enums.attperiod.PeriodCutTypeEnum;

/**
 * Description 周期任务子任务数据
 */
public class PeriodSubTaskDataEntity implements Serializable {

	private static final long serialVersionUID = 4104395860614888761L;

	@NotNull
	private Long taskId;

	@NotNull
	private Long subTaskId;

	@NotNull
	private List<PeriodTaskDetail> periodTaskDetails;

	@NotNull
	private List<PerPeriodEntity> perPeriodEntityList;

	/**
	 * 计算子任务
	 */
	@NotNull
	private WTCCalSubTaskEntity wtcCalSubTaskEntity;

	/**
	 * 按截断类型分组的ID集合
	 */
	@NotNull
	private Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap;

	/**
	 * 个人周期生成前置数据
	 */
	@NotNull
	private PerPeriodGenPreEntity perPeriodGenPreEntity;

	/**
	 * Not set by the constructor, so it stays null until setCheckDepEmpJobDysMap is called.
	 */
	private Map<Long, Long> checkDepEmpJobDysMap;

	public PeriodSubTaskDataEntity(@NotNull Long taskId, @NotNull Long subTaskId, List<PeriodTaskDetail> periodTaskDetails,
								   List<PerPeriodEntity> perPeriodEntityList,
								   WTCCalSubTaskEntity wtcCalSubTaskEntity,
								   PerPeriodGenPreEntity perPeriodGenPreEntity) {
		this.taskId = taskId;
		this.subTaskId = subTaskId;
		this.periodTaskDetails = periodTaskDetails;
		this.perPeriodEntityList = perPeriodEntityList;
		// A null calculation sub-task leaves the field null; otherwise the passed-in object is
		// changed in place, so the caller sees the new ids too.
		if(wtcCalSubTaskEntity!=null){
			this.wtcCalSubTaskEntity = wtcCalSubTaskEntity;
			this.wtcCalSubTaskEntity.setTaskId(taskId);
			this.wtcCalSubTaskEntity.setId(subTaskId);
		}
		// Capacity two matches the two keys put right below.
		this.periodCutTypeEnumSetMap = Maps.newHashMapWithExpectedSize(2);
		this.periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.CUT,Sets.newHashSetWithExpectedSize(16));
		this.periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.NOT_CUT,Sets.newHashSetWithExpectedSize(16));
		this.perPeriodGenPreEntity = perPeriodGenPreEntity;
	}

	public Long getTaskId() {
		return taskId;
	}

	/**
	 * Changing taskId here does not update the id held by wtcCalSubTaskEntity; the two are only
	 * aligned in the constructor.
	 */
	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public Long getSubTaskId() {
		return subTaskId;
	}

	public void setSubTaskId(Long subTaskId) {
		this.subTaskId = subTaskId;
	}

	public List<PeriodTaskDetail> getPeriodTaskDetails() {
		return periodTaskDetails;
	}

	public void setPeriodTaskDetails(List<PeriodTaskDetail> periodTaskDetails) {
		this.periodTaskDetails = periodTaskDetails;
	}

	public List<PerPeriodEntity> getPerPeriodEntityList() {
		return perPeriodEntityList;
	}

	public void setPerPeriodEntityList(List<PerPeriodEntity> perPeriodEntityList) {
		this.perPeriodEntityList = perPeriodEntityList;
	}

	public WTCCalSubTaskEntity getWtcCalSubTaskEntity() {
		return wtcCalSubTaskEntity;
	}

	public void setWtcCalSubTaskEntity(WTCCalSubTaskEntity wtcCalSubTaskEntity) {
		this.wtcCalSubTaskEntity = wtcCalSubTaskEntity;
	}

	public Map<PeriodCutTypeEnum, Set<Long>> getPeriodCutTypeEnumSetMap() {
		return periodCutTypeEnumSetMap;
	}

	/**
	 * A replacement map loses the pre-seeded CUT and NOT_CUT sets unless it brings its own.
	 */
	public void setPeriodCutTypeEnumSetMap(
			Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap) {
		this.periodCutTypeEnumSetMap = periodCutTypeEnumSetMap;
	}

	public PerPeriodGenPreEntity getPerPeriodGenPreEntity() {
		return perPeriodGenPreEntity;
	}

	public void setPerPeriodGenPreEntity(
			PerPeriodGenPreEntity perPeriodGenPreEntity) {
		this.perPeriodGenPreEntity = perPeriodGenPreEntity;
	}

	public Map<Long, Long> getCheckDepEmpJobDysMap() {
		return checkDepEmpJobDysMap;
	}

	public void setCheckDepEmpJobDysMap(Map<Long, Long> checkDepEmpJobDysMap) {
		this.checkDepEmpJobDysMap = checkDepEmpJobDysMap;
	}
}
