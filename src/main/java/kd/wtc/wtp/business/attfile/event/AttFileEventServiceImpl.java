/*
 * Coordinates an attendance-file operation as event logs: one main event per file, plus one
 * sub-event per file for each enabled sub-event type. initEventMainModel builds these models in
 * memory with pre-generated ids and TOBE_EXECUTED status. startEventAndSubEvent writes them to
 * wtp_attfileeventlog and wtp_attfilesubeventlog in a fresh transaction. The update methods later
 * write SUCCESS or FAIL back through the base class. Handler instances for preset sub-events are
 * created by reflection from configured class names.
 */
package kd.wtc.wtp.business.attfile.event;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtp.common.enums.event.EventStatusEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.event.AttFileAttFileEventMainModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventInfoModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventInitModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventSubModel;

/**
 * 档案业务活动协调 AttFileEventServiceImpl
 *
 */
public class AttFileEventServiceImpl extends AttFileEventAbstractService {

    private static final Log LOG = LogFactory.getLog(AttFileEventServiceImpl.class);


    /**
     * Looks up the bean registered for this class in the application context, so callers such as
     * the discard callable share the instance the container manages.
     */
    public static AttFileEventServiceImpl getInstance() {
        return (AttFileEventServiceImpl) WTCAppContextHelper.getBean(AttFileEventServiceImpl.class);
    }


    @Override
    public <T> AttFileEventInitModel<T> initEventMainModel(List<Long> entityIdList, String eventSign, Class<T> claType) {
        AttFileEventInitModel<T> attFileEventInitModel = new AttFileEventInitModel<>();
        // An empty model is returned when there are no entity ids or no enabled sub-event
        // definitions for the sign; in both cases nothing is set on it.
        if (WTCCollections.isEmpty(entityIdList)) {
            return attFileEventInitModel;
        }

        List<AttFileAttFileEventMainModel> mainModelList = Lists.newArrayListWithExpectedSize(entityIdList.size());

        Map<String, AttFileEventInfoModel<T>> eventInfoModelMap = getEventInfoModel(eventSign, claType);
        if (WTCCollections.isEmpty(eventInfoModelMap)) {
            return attFileEventInitModel;
        }
        final Date date = new Date();
        //批量生成id
        long[] genLongIds = ID.genLongIds(entityIdList.size());
        for (int i = 0; i < entityIdList.size(); i++) {
            long genEventId = genLongIds[i];
            Long entityId = entityIdList.get(i);
            AttFileAttFileEventMainModel attFileEventMainModel = new AttFileAttFileEventMainModel();
            attFileEventMainModel.setId(genEventId);
            attFileEventMainModel.setEntityId(entityId);
            attFileEventMainModel.setOperateType(eventSign);
            attFileEventMainModel.setStartTime(date);
            attFileEventMainModel.setEventStatusEnum(EventStatusEnum.TOBE_EXECUTED);
            mainModelList.add(attFileEventMainModel);
        }
        // One id per pair of sub-event type and entity is reserved up front and consumed in order
        // through j. For example, 3 entities and 2 sub-event types reserve 6 ids: the first type
        // visited takes ids 0 to 2 for the entities in list order, and the second takes 3 to 5.
        long[] subEventIds = ID.genLongIds(entityIdList.size() * eventInfoModelMap.size());
        int j = 0;
        Map<String, List<AttFileEventSubModel>> subModelMap = Maps.newHashMapWithExpectedSize(eventInfoModelMap.size());
        for (AttFileEventInfoModel<T> attFileEventInfoModel : eventInfoModelMap.values()) {
            //子活动数据
            List<AttFileEventSubModel> subModelList = Lists.newArrayListWithExpectedSize(entityIdList.size());
            for (AttFileAttFileEventMainModel attFileEventMainModel : mainModelList) {
                AttFileEventSubModel eventCoordinationSubModel = new AttFileEventSubModel();
                eventCoordinationSubModel.setEventId(attFileEventMainModel.getId());
                eventCoordinationSubModel.setStartTime(date);
                eventCoordinationSubModel.setEntityId(attFileEventMainModel.getEntityId());
                eventCoordinationSubModel.setEventStatusEnum(EventStatusEnum.TOBE_EXECUTED);
                eventCoordinationSubModel.setEventInfoId(attFileEventInfoModel.getId());
                eventCoordinationSubModel.setId(subEventIds[j]);
                j = j + 1;
                subModelList.add(eventCoordinationSubModel);
            }
            // Sub-models are grouped under the same sub-event type key as the info map, so a
            // caller can pair each list with its definition and handler.
            subModelMap.put(attFileEventInfoModel.getSubEventType(), subModelList);
        }
        attFileEventInitModel.setMainModelList(mainModelList);
        attFileEventInitModel.setSubModelMap(subModelMap);
        attFileEventInitModel.setEventInfoModelMap(eventInfoModelMap);
        return attFileEventInitModel;
    }

    @Override
    public <T> void startEventAndSubEvent(AttFileEventInitModel<T> attFileEventInitModel) {
        // 生成主活动和子活动日志
        HRBaseServiceHelper mainHelper = new HRBaseServiceHelper("wtp_attfileeventlog");
        HRBaseServiceHelper subHelper = new HRBaseServiceHelper("wtp_attfilesubeventlog");

        List<AttFileAttFileEventMainModel> mainModelList = attFileEventInitModel.getMainModelList();
        Map<String, List<AttFileEventSubModel>> subModelMap = attFileEventInitModel.getSubModelMap();

        // Nothing is written only when both the main list and the sub map are empty.
        if (CollectionUtils.isEmpty(mainModelList) && MapUtils.isEmpty(subModelMap)) {
            return;
        }
        Long currUserId = RequestContext.get().getCurrUserId();
        // The batch number is a random UUID with its hyphens removed. It is stamped only on main
        // rows and ties together every main event written by this call.
        String batchnumber = UUID.randomUUID().toString().replace("-", "");
        final Date date = new Date();
        //生成主活动数据
        List<DynamicObject> mainList = Lists.newArrayListWithExpectedSize(mainModelList.size());
        for (AttFileAttFileEventMainModel mainModel : mainModelList) {
            DynamicObject dy = mainHelper.generateEmptyDynamicObject();
            Long entityId = mainModel.getEntityId();
            dy.set("attfile", entityId);
            dy.set("operatetype", mainModel.getOperateType());
            dy.set("starttime", mainModel.getStartTime());
            dy.set("endtime", mainModel.getEndTime());
            EventStatusEnum eventStatusEnum = mainModel.getEventStatusEnum();
            // A null status leaves the status field at the new record's default.
            if (null != eventStatusEnum) {
                dy.set("status", eventStatusEnum.getCode());
            }
            dy.set("id", mainModel.getId());
            dy.set("createtime", date);
            dy.set("modifytime", date);
            dy.set("creator", currUserId);
            dy.set("modifier", currUserId);
            dy.set("batchnumber", batchnumber);
            mainList.add(dy);
        }
        //生成子活动数据
        List<DynamicObject> subList = Lists.newArrayListWithExpectedSize(mainModelList.size());
        for (Map.Entry<String, List<AttFileEventSubModel>> entry : subModelMap.entrySet()) {
            List<AttFileEventSubModel> subModelList = entry.getValue();
            for (AttFileEventSubModel subModel : subModelList) {
                DynamicObject subDy = subHelper.generateEmptyDynamicObject();
                subDy.set("event", subModel.getEventId());
                subDy.set("eventinfo", subModel.getEventInfoId());
                subDy.set("starttime", subModel.getStartTime());
                subDy.set("endtime", subModel.getEndTime());
                EventStatusEnum eventStatusEnum = subModel.getEventStatusEnum();
                if (null != eventStatusEnum) {
                    subDy.set("status", eventStatusEnum.getCode());
                }
                subDy.set("id", subModel.getId());
                subDy.set("createtime", date);
                subDy.set("modifytime", date);
                subDy.set("creator", currUserId);
                subDy.set("modifier", currUserId);
                subList.add(subDy);
            }
        }
        // Both saves run in a new transaction, independent of any caller transaction. If either
        // save throws, the transaction is marked for rollback and the exception is rethrown, so
        // main and sub logs are persisted together or not at all.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                mainHelper.save(mainList.toArray(new DynamicObject[0]));
                subHelper.save(subList.toArray(new DynamicObject[0]));
            } catch (Exception exp) {
                txHandle.markRollback();
                throw exp;
            }
        }
    }


    @Override
    public <T> T getClsInstance(Class<T> claType, String className) {
        try {
            // Loads the class by its configured fully qualified name and calls its no-argument
            // constructor. The cast to T is unchecked, so the class is not compared with claType
            // here.
            Class<T> aClass = (Class<T>) Class.forName(className);
            Constructor<T> constructor = aClass.getDeclaredConstructor();
            return constructor.newInstance();
        } catch (Exception exception) {
            // Any reflection failure, including a missing class or a missing no-argument
            // constructor, is logged with the class name and rethrown as a business exception
            // carrying the file-discard failure message.
            LOG.error("EventCoordinationAbstractService.getClsInstance err {},className{}", exception, className);
            throw new KDBizException(AttFileKDString.fileDiscardFail());
        }
    }

    @Override
    public void updateSubEventStatus(List<AttFileEventSubModel> subModelList) {
        // Sub-event statuses go to the sub-event log entity and main statuses to the main log
        // entity; both follow the same loading and stamping rules in updateEventStatus.
        this.updateEventStatus(subModelList, "wtp_attfilesubeventlog");
    }

    @Override
    public void updateMainEventStatus(List<AttFileAttFileEventMainModel> mainModelList) {
        this.updateEventStatus(mainModelList, "wtp_attfileeventlog");
    }
}
