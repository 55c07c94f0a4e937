/*
 * Declares the coordination of attendance-file business events. A main event model is built from
 * entity ids and an event sign, then started together with its sub-events. After that, the status
 * of sub-events and main events is written back. A helper also returns an instance of a given type
 * for a class name.
 */
package kd.wtc.wtp.business.attfile.event;

import java.util.List;

import kd.wtc.wtp.common.model.file.event.AttFileAttFileEventMainModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventInitModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventSubModel;

/**
 * 档案业务活动协调.
 */
public interface IAttFileEventService {

    <T> AttFileEventInitModel<T> initEventMainModel(List<Long> entityIdList, String eventSign, Class<T> claType);

    <T> void startEventAndSubEvent(AttFileEventInitModel<T> initModel);

    <T> T getClsInstance(Class<T> claType, String className);

    void updateSubEventStatus(List<AttFileEventSubModel> subModelList);

    void updateMainEventStatus(List<AttFileAttFileEventMainModel> mainModelList);
}
