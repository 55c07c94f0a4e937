/*
 * Bundles what an attendance-file event initialisation produces: the main events, the sub-events
 * grouped by sub-event type, and the event configurations keyed by string. The setters store the
 * given list and maps and the getters return them as they are, so every holder of one instance
 * sees the same collections.
 */
package kd.wtc.wtp.common.model.file.event;

import java.util.List;
import java.util.Map;

/**
 * 档案活动初始化结果：主活动、按子活动类型分组的子活动和活动配置.
 */
public class AttFileEventInitModel<T> {

    private List<AttFileAttFileEventMainModel> mainModelList;

    private Map<String, List<AttFileEventSubModel>> subModelMap;

    /**
     * Carries the same T as the AttFileEventInfoModel entries it holds.
     */
    private Map<String, AttFileEventInfoModel<T>> eventInfoModelMap;

    public List<AttFileAttFileEventMainModel> getMainModelList() {
        return mainModelList;
    }

    public void setMainModelList(List<AttFileAttFileEventMainModel> mainModelList) {
        this.mainModelList = mainModelList;
    }

    public Map<String, List<AttFileEventSubModel>> getSubModelMap() {
        return subModelMap;
    }

    public void setSubModelMap(Map<String, List<AttFileEventSubModel>> subModelMap) {
        this.subModelMap = subModelMap;
    }

    public Map<String, AttFileEventInfoModel<T>> getEventInfoModelMap() {
        return eventInfoModelMap;
    }

    public void setEventInfoModelMap(Map<String, AttFileEventInfoModel<T>> eventInfoModelMap) {
        this.eventInfoModelMap = eventInfoModelMap;
    }
}
