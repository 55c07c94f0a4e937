/*
 * Declares the schedule operations of attendance files. Schedule tab data is built from file
 * versions within one event. Time-sequenced and rule schedules are saved under a main business
 * object id. Schedules can also be queried by file ids and deleted.
 */
package kd.wtc.wtp.business.attfile.schedule;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 考勤档案排程服务
 */
public interface IAttFileScheduleService {

    /**
     * 按档案版本生成各排程页签数据
     */
    void saveAttFileSchedule(DynamicObject[] fileEntities, Long eventId, List<Map<String, String>> rosterSynDataList);

    /**
     * 保存时序型排程
     */
    void addAttFileBaseSchedule(DynamicObject[] scheduleEntities, Long mainBoId);

    /**
     * 保存非时序型（规则）排程
     */
    void addAttFileRuleSchedule(DynamicObject[] scheduleEntities, Long mainBoId, String isAddNew, String importType);

    void queryAttFileSchedule(List<Long> attFileIds);

    /**
     * 删除排程
     */
    void deleteOp(DynamicObject[] scheduleEntities);
}
