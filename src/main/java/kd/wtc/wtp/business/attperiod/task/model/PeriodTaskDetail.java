/*
 * Detail row of a period synchronization task. It is a calculation task detail from the shared
 * task framework, extended with four counts of personal attendance periods: total, not executed,
 * succeeded and failed. The counts are plain longs that start at zero. The class does not tie them
 * to each other, so keeping the total equal to the sum of the others is left to whoever sets them.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;

/**
 * Description 期间同步任务明细：一个考勤档案一条，带个人考勤期间的生成计数
 */
public class PeriodTaskDetail extends WTCCalTaskDetailEntity {

    private static final long serialVersionUID = 1L;

    private long perAttPeriodTotal;

    private long perAttPeriodNotExecute;

    private long perAttPeriodSuccess;

    private long perAttPeriodFail;

    public long getPerAttPeriodTotal() {
        return perAttPeriodTotal;
    }

    public void setPerAttPeriodTotal(long perAttPeriodTotal) {
        this.perAttPeriodTotal = perAttPeriodTotal;
    }

    public long getPerAttPeriodNotExecute() {
        return perAttPeriodNotExecute;
    }

    public void setPerAttPeriodNotExecute(long perAttPeriodNotExecute) {
        this.perAttPeriodNotExecute = perAttPeriodNotExecute;
    }

    public long getPerAttPeriodSuccess() {
        return perAttPeriodSuccess;
    }

    public void setPerAttPeriodSuccess(long perAttPeriodSuccess) {
        this.perAttPeriodSuccess = perAttPeriodSuccess;
    }

    public long getPerAttPeriodFail() {
        return perAttPeriodFail;
    }

    public void setPerAttPeriodFail(long perAttPeriodFail) {
        this.perAttPeriodFail = perAttPeriodFail;
    }

    /**
     * 任务明细本身即计算任务明细，状态与日期随之带出
     */
    public WTCCalTaskDetailEntity getWTCCalTaskDetailEntity() {
        // Returns this same object, not a copy, so a change made through either reference is seen
        // through both.
        return this;
    }
}
