/*
 * Holds one person's attendance period while it is being computed, adding to PerAttPeriod a day
 * count, business status, error message, start-time source, time points from the person's file, a
 * unique key and an update flag. Setting the end date recomputes totalDays from the begin and end
 * dates, so the begin date must be set first. File time points are collected one at a time into a
 * list created on first use.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.attperiod.perperiod.model.TimeSeqPointEntity;
import kd.wtc.wtp.enums.attperiod.PeriodTimePointTypeEnum;

/**
 * Description 个人考勤周期计算对象
 */
public class PerPeriodEntity extends PerAttPeriod implements Serializable {

	private static final long serialVersionUID = -3957074228278452567L;

	/**
	 * 考勤周期天数
	 */
	private int totalDays;

	/**
	 * 考勤周期业务状态
	 */
	private String businessStatus;

	/**
	 * 错误提示
	 */
	private String errMsg;

	/**
	 * 起始时间资源
	 */
	private PeriodTimePointTypeEnum startTimeResourceEnum;

	/**
	 * 因档案生成周期时点信息
	 */
	private List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> fileTimeSeqPointList;

	/**
	 * 唯一key
	 */
	private String uniqueKey;

	/**
	 * 是否是更新
	 */
	private boolean update;

	public PerPeriodEntity() {
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getBusinessStatus() {
		return businessStatus;
	}

	public void setBusinessStatus(String businessStatus) {
		this.businessStatus = businessStatus;
	}

	public int getTotalDays() {
		return totalDays;
	}

	public void setTotalDays(int totalDays) {
		this.totalDays = totalDays;
	}

	public PeriodTimePointTypeEnum getStartTimeResourceEnum() {
		return startTimeResourceEnum;
	}

	public void setStartTimeResourceEnum(PeriodTimePointTypeEnum startTimeResourceEnum) {
		this.startTimeResourceEnum = startTimeResourceEnum;
	}

	public List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> getFileTimeSeqPointList() {
		// When nothing was ever added, an immutable empty list is returned, so callers must add
		// through setFileTimeSeqPoint rather than through the returned list.
		if(fileTimeSeqPointList == null){
			return Collections.emptyList();
		}
		return fileTimeSeqPointList;
	}

	public void setFileTimeSeqPointList(
			List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> fileTimeSeqPointList) {
		this.fileTimeSeqPointList = fileTimeSeqPointList;
	}

	public void setFileTimeSeqPoint(TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEntity) {
		if (this.fileTimeSeqPointList == null) {
			// The list is created lazily on the first added point; later calls append to the same
			// list.
			this.fileTimeSeqPointList = Lists.newArrayListWithExpectedSize(16);
		}
		this.fileTimeSeqPointList.add(timeSeqPointEntity);
	}

	/**
	 * 基于考勤周期开始日期、结束日期，设置考勤周期天数
	 */
	public void setTotalDays() {
		// One is added so both ends count: if daysBetween gives 2 for a period from the 1st to the
		// 3rd, totalDays becomes 3.
		if (getPerAttBeginDate() != null && getPerAttEndDate() != null) {
			this.totalDays = WTCDateUtils.daysBetween(getPerAttBeginDate(), getPerAttEndDate()) + 1;

		} else {
			// Either date missing is rejected rather than leaving totalDays at a stale or zero
			// value.
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void setPerAttEndDate(Date perAttEndDate) {
		super.setPerAttEndDate(perAttEndDate);
		// Because of this call, setting the end date before the begin date, or setting a null end
		// date, throws IllegalArgumentException after the parent has already stored the end date.
		setTotalDays();
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}
