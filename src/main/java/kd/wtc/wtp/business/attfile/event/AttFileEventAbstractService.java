/*
 * Shared base for attendance-file event coordination: it reads the configured sub-event
 * definitions for an operation type and writes final statuses back onto event log records.
 * getEventInfoModel turns enabled rows of wtp_attfileeventinfo into models keyed by sub-event
 * type, creating handler instances for system-preset rows by class name. updateEventStatus loads
 * log rows by the ids of the given models and stamps SUCCESS or FAIL together with modification
 * details.
 */
package kd.wtc.wtp.business.attfile.event;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.common.enums.event.EventStatusEnum;
import kd.wtc.wtp.common.model.file.event.AttFileEventInfoModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventModel;

/**
 * 档案活动抽象类
 *
 */
public abstract class AttFileEventAbstractService implements IAttFileEventService {

    private static final Log LOG = LogFactory.getLog(AttFileEventAbstractService.class);

    /**
     * 获取活动相关数据并实例化类
     *
     * @return Map<String, AttFileEventInfoModel<T>>
     */
    protected <T> Map<String, AttFileEventInfoModel<T>> getEventInfoModel(String eventSign, Class<T> claType) {
        // An empty sign yields an empty map without querying. Rows with an empty sub-event type
        // are skipped, and disabled rows are built but never added. Because the key is the
        // sub-event type, a later row with the same type replaces an earlier one.
        Map<String, AttFileEventInfoModel<T>> resultMap = Maps.newHashMapWithExpectedSize(16);
        if (WTCStringUtils.isEmpty(eventSign)) {
            return resultMap;
        }

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfileeventinfo");
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("operatetype", "=", eventSign)
        });

        AttFileEventServiceImpl attFileEventService = AttFileEventServiceImpl.getInstance();
        for (DynamicObject eventInfoDy : dynamicObjects) {
            String subEventType = eventInfoDy.getString("subeventtype");
            if (WTCStringUtils.isNotEmpty(subEventType)) {
                String className = eventInfoDy.getString("classname");
                AttFileEventInfoModel<T> attFileEventInfoModel = new AttFileEventInfoModel<>();
                boolean enable = eventInfoDy.getBoolean("enable");
                boolean sysPreset = eventInfoDy.getBoolean("issyspreset");
                attFileEventInfoModel.setId(eventInfoDy.getLong("id"));
                attFileEventInfoModel.setClassName(className);
                attFileEventInfoModel.setDescription(eventInfoDy.getString("description"));
                attFileEventInfoModel.setEnable(enable);
                attFileEventInfoModel.setSysPreset(sysPreset);
                attFileEventInfoModel.setOperateType((eventInfoDy.getString("operatetype")));
                attFileEventInfoModel.setSubEventType(subEventType);
                if (enable) {
                    //放入执行的子活动
                    resultMap.put(attFileEventInfoModel.getSubEventType(), attFileEventInfoModel);
                    // Only system-preset rows get an instance created reflectively here; for other
                    // enabled rows no instance is set. A class that cannot be loaded or built
                    // raises a business exception from getClsInstance and stops the whole loop.
                    if (sysPreset) {
                        T clsInstance = attFileEventService.getClsInstance(claType, className);
                        attFileEventInfoModel.setT(clsInstance);
                    }
                }
            }
        }
        // The map is serialized to JSON only when info logging is on, since the conversion would
        // otherwise run before the log call regardless of level.
        if (LOG.isInfoEnabled()) {
            LOG.info("getEventInfoModel result {}", JSON.toJSONString(resultMap));
        }
        return resultMap;

    }


    /**
     * 更新事件状态
     *
     * @param subModelList
     */

    protected void updateEventStatus(List<? extends AttFileEventModel> subModelList, String entityNumber) {
        if (WTCCollections.isEmpty(subModelList)) {
            return;
        }
        //查出活动记录
        HRBaseServiceHelper subHelper = new HRBaseServiceHelper(entityNumber);
        Object[] pkIds = subModelList.stream().map(AttFileEventModel::getId).toArray();
        DynamicObject[] dynamicObjects = subHelper.loadDynamicObjectArray(pkIds);
        //待更新的活动映射
        Map<Long, AttFileEventModel> subModeMap = subModelList.stream().collect(Collectors.toMap(AttFileEventModel::getId, Function.identity(), (a, b) -> a));
        // One timestamp and the current user id are shared by every row updated in this call.
        final Date date = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        for (DynamicObject dynamicObject : dynamicObjects) {
            long id = dynamicObject.getLong("id");
            AttFileEventModel attFileEventModel = subModeMap.get(id);
            if (attFileEventModel != null) {
                EventStatusEnum eventStatusEnum = attFileEventModel.getEventStatusEnum();
                // Only SUCCESS and FAIL are written. A row whose model holds any other status is
                // still passed to update, carrying its loaded values. End time is stamped only for
                // SUCCESS, so a failed row keeps the end time it already had.
                if (EventStatusEnum.SUCCESS == eventStatusEnum || EventStatusEnum.FAIL == eventStatusEnum) {
                    dynamicObject.set("status", eventStatusEnum.getCode());
                    dynamicObject.set("modifytime", date);
                    dynamicObject.set("modifier", currUserId);
                    if (EventStatusEnum.SUCCESS == eventStatusEnum) {
                        dynamicObject.set("endtime", date);
                    }
                }
            }
        }
        subHelper.update(dynamicObjects);
    }
}
