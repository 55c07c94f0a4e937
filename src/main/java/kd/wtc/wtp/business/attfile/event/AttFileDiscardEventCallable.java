/*
 * Runs one discard expansion service for a batch of attendance-file ids as a Callable task and
 * records the outcome for each entity on the matching sub-event models. The constructor supplies
 * the ids, the service and the sub-models. call() asks the service for a result map, marks each
 * sub-model SUCCESS or FAIL from the ids listed under the "success" key, and persists those
 * statuses through AttFileEventServiceImpl. Any exception is logged and turned into a FALSE
 * return.
 */
package kd.wtc.wtp.business.attfile.event;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtp.business.attfile.IAttFileDiscardExpandService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtp.common.enums.event.EventStatusEnum;
import kd.wtc.wtp.common.model.file.event.AttFileEventSubModel;

/**
 * 档案作废活动线程
 *
 */
public class AttFileDiscardEventCallable implements Callable<Boolean> {

    private static final Log LOG = LogFactory.getLog(AttFileDiscardEventCallable.class);

    private List<Long> fileBoIds;


    private IAttFileDiscardExpandService attFileDiscardEventService;

    private List<AttFileEventSubModel> subModelList;

    public AttFileDiscardEventCallable() {

    }


    public AttFileDiscardEventCallable(List<Long> fileBoIds, IAttFileDiscardExpandService attFileDiscardEventService, List<AttFileEventSubModel> subModelList) {
        this.fileBoIds = fileBoIds;
        this.attFileDiscardEventService = attFileDiscardEventService;
        this.subModelList = subModelList;
    }


    @Override
    public Boolean call() {
        // Returns FALSE only when the service or the status update throws. With no service set,
        // nothing is handled and TRUE is still returned.
        try {
            if (attFileDiscardEventService != null) {
                StopWatch stopWatch = StopWatch.createStarted();
                Map<String, Map<Long, String>> handlerResult = attFileDiscardEventService.handleAttFileRelateData(fileBoIds);
                handlerEventData(subModelList, handlerResult);
                stopWatch.stop();
                LOG.info("AttFileDiscardEventCallable class name {},consuming {}", attFileDiscardEventService.getClass().getName(), stopWatch.getTime());
            }

        } catch (Exception exception) {
            LOG.warn("AttFileDiscardEventCallable.call error", exception);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * A sub-model is SUCCESS only when its entity id appears among the keys of the "success"
     * entry. For example, with sub-models for entities 1, 2 and 3 and success keys {1, 3}, entity
     * 2 is marked FAIL. All sub-models are then written in one status update.
     */
    private void handlerEventData(List<AttFileEventSubModel> subModelList, Map<String, Map<Long, String>> handlerResult) {

        Set<Long> successEntityId = getSuccessEntityId(handlerResult);
        AttFileEventServiceImpl eventCoordinationService = AttFileEventServiceImpl.getInstance();
        for (AttFileEventSubModel eventCoordinationSubModel : subModelList) {
            if (successEntityId.contains(eventCoordinationSubModel.getEntityId())) {
                eventCoordinationSubModel.setEventStatusEnum(EventStatusEnum.SUCCESS);
            } else {
                eventCoordinationSubModel.setEventStatusEnum(EventStatusEnum.FAIL);
            }
        }
        eventCoordinationService.updateSubEventStatus(subModelList);
    }

    private Set<Long> getSuccessEntityId(Map<String, Map<Long, String>> handlerResult) {
        // An empty result map, or a missing or empty "success" entry, yields an empty set, which
        // marks every sub-model FAIL.
        if (WTCCollections.isEmpty(handlerResult)) {
            return Collections.emptySet();
        }
        Map<Long, String> successMap = handlerResult.get("success");
        if (WTCCollections.isNotEmpty(successMap) && WTCCollections.isNotEmpty(successMap.keySet())) {
            return successMap.keySet();
        }
        return Collections.emptySet();
    }

}
