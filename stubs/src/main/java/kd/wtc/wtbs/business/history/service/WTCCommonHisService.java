/*
 * Stand-in for the platform's history (version) service. A business object (boid) has a current row
 * (id == boid, iscurrentversion true) and version rows (iscurrentversion false) with bsed/bsled.
 * Saving a version trims the earlier version it starts in, ends at the next version, and refreshes the
 * current row; each save under an event id keeps the rows it replaced so the event can be reverted.
 */
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseResultBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseReturnDataBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.wtc.wtbs.common.model.his.HisEvent;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.Store;

public final class WTCCommonHisService {
    private static final String EVENT = "wtbs_hisevent";

    private WTCCommonHisService() {
    }

    public static HisResponse<VersionChangeRespData> saveTimeHisModelData(DynamicObject[] versions, String entity, Long mainBoId, Boolean isAdd) {
        return saveTimeHisModelData(versions, entity, mainBoId, isAdd, Boolean.FALSE);
    }

    /** Saves each object as a version of its business object (a new one when boid is 0) and returns the rows written. */
    public static HisResponse<VersionChangeRespData> saveTimeHisModelData(DynamicObject[] versions, String entity, Long mainBoId,
                                                                           Boolean isAdd, Boolean cancelNotSupported) {
        List<DynamicObject> written = new ArrayList<>();
        for (DynamicObject source : versions) {
            DynamicObject version = Store.copy(source, entity);
            long boId = version.getLong("boid");
            if (boId == 0) {
                boId = version.getLong("id") == 0 ? Store.nextId() : version.getLong("id");
                version.set("boid", boId);
            }
            if (version.getLong("id") == 0 || version.getLong("id") == boId) {
                version.set("id", Store.nextId());
            }
            List<DynamicObject> rows = Store.find(entity, new QFilter("boid", "=", boId));
            record(mainBoId, entity, boId, rows);
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled") == null ? WTCDateUtils.getMaxEndDate() : version.getDate("bsled");
            List<DynamicObject> changed = new ArrayList<>();
            for (DynamicObject old : rows) {
                if (old.getBoolean("iscurrentversion") || old.getLong("id") == version.getLong("id")) {
                    continue;
                }
                if (!old.getDate("bsed").before(bsed)) {
                    if (old.getDate("bsed").equals(bsed)) {
                        Store.delete(entity, List.of(old.getLong("id")));
                    } else if (old.getDate("bsed").before(bsled) || old.getDate("bsed").equals(bsled)) {
                        bsled = WTCDateUtils.addDays(old.getDate("bsed"), -1);
                    }
                } else if (!old.getDate("bsled").before(bsed)) {
                    old.set("bsled", WTCDateUtils.addDays(bsed, -1));
                    changed.add(old);
                }
            }
            version.set("bsled", bsled);
            version.set("iscurrentversion", Boolean.FALSE);
            version.set("datastatus", "1");
            if (version.getString("hisversion") == null || version.getString("hisversion").isEmpty()) {
                version.set("hisversion", String.format("V%03d", rows.size()));
            }
            if (version.get("firstbsed") == null) {
                version.set("firstbsed", rows.stream().map(r -> r.getDate("bsed")).filter(d -> d != null)
                        .min(Comparator.naturalOrder()).filter(d -> d.before(version.getDate("bsed"))).orElse(version.getDate("bsed")));
            }
            changed.add(version);
            Store.save(entity, changed);
            written.add(version);
            written.add(refreshCurrent(entity, boId));
        }
        return new HisResponse<>(new VersionChangeRespData(written.toArray(new DynamicObject[0])));
    }

    public static void batchSaveTimeHisModelData(List<HisVersionParamBo> params, Long eventId) {
        for (HisVersionParamBo param : params) {
            List<DynamicObject> timeHis = new ArrayList<>();
            List<DynamicObject> rules = new ArrayList<>();
            for (DynamicObject row : param.getHisDyns()) {
                (row.get("bsed") != null ? timeHis : rules).add(row);
            }
            saveTimeHisModelData(timeHis.toArray(new DynamicObject[0]), param.getEntityNumber(), eventId, Boolean.TRUE);
            saveNotTimeHisModelData(rules, null, param.getEntityNumber(), eventId);
        }
    }

    /** Saves rows that carry no version dates: each becomes the current row of its business object (a new one when boid is 0). */
    public static void saveNotTimeHisModelData(List<DynamicObject> rows, Object option, String entity, Long mainBoId) {
        List<DynamicObject> saved = new ArrayList<>();
        for (DynamicObject source : rows) {
            DynamicObject row = Store.copy(source, entity);
            if (row.getLong("id") == 0) {
                row.set("id", Store.nextId());
            }
            if (row.getLong("boid") == 0) {
                row.set("boid", row.getLong("id"));
            }
            List<DynamicObject> earlier = Store.find(entity, new QFilter("boid", "=", row.getLong("boid")), new QFilter("id", "!=", row.getLong("id")));
            record(mainBoId, entity, row.getLong("boid"), earlier);
            // the saved row is the business object's current one; the rows it replaces become history
            for (DynamicObject old : earlier) {
                old.set("iscurrentversion", Boolean.FALSE);
                saved.add(old);
            }
            row.set("iscurrentversion", Boolean.TRUE);
            if (row.get("datastatus") == null) {
                row.set("datastatus", "1");
            }
            saved.add(row);
        }
        Store.save(entity, saved);
    }

    /** Revises versions in place: dates must stay in order, then the current rows are refreshed. */
    public static HrApiResponse<HisVersionReviseResultBo> reviseVersion(DynamicObject[] versions, String entity) {
        for (DynamicObject version : versions) {
            String start = version.get("bsed") != null ? "bsed" : "startdate";
            String end = version.get("bsed") != null ? "bsled" : "enddate";
            if (version.getDate(end) != null && version.getDate(end).before(version.getDate(start))) {
                return HrApiResponse.fail("version " + version.getLong("id") + ": " + end + " is before " + start);
            }
        }
        Store.save(entity, Arrays.asList(versions));
        List<DynamicObject> result = new ArrayList<>(Arrays.asList(versions));
        for (DynamicObject version : versions) {
            if (version.get("bsed") != null && !version.getBoolean("iscurrentversion")) {
                result.add(refreshCurrent(entity, version.getLong("boid")));
            }
        }
        return HrApiResponse.success(new HisVersionReviseResultBo(new HisVersionReviseReturnDataBo(result.toArray(new DynamicObject[0]))));
    }

    public static void deleteBo(String entity, List<Long> boIds) {
        List<Long> ids = new ArrayList<>();
        Store.find(entity, new QFilter("boid", "in", boIds)).forEach(row -> ids.add(row.getLong("id")));
        Store.delete(entity, ids);
    }

    /** The recorded changes of the given events on the given business objects, by event id. */
    public static Map<Long, List<HisEvent>> getEventList(Set<Long> eventIds, Set<Long> boIds, Set<String> entities) {
        Map<Long, List<HisEvent>> result = new LinkedHashMap<>();
        for (DynamicObject row : Store.find(EVENT, new QFilter("event", "in", eventIds), new QFilter("boid", "in", boIds),
                new QFilter("entity", "in", entities))) {
            result.computeIfAbsent(row.getLong("event"), k -> new ArrayList<>()).add(new HisEvent(row));
        }
        return result;
    }

    /** Puts back the rows each event replaced. */
    public static void revertEvent(Long eventId, List<HisEvent> events, String appId) {
        for (HisEvent event : events) {
            String entity = event.getRow().getString("entity");
            long boId = event.getRow().getLong("boid");
            deleteBo(entity, List.of(boId));
            Store.save(entity, event.getRow().getDynamicObjectCollection("snapshot"));
        }
    }

    private static void record(Long eventId, String entity, long boId, List<DynamicObject> rows) {
        if (eventId == null || eventId == 0 || !Store.find(EVENT, new QFilter("event", "=", eventId), new QFilter("boid", "=", boId)).isEmpty()) {
            return;
        }
        DynamicObject event = new DynamicObject();
        event.set("event", eventId);
        event.set("entity", entity);
        event.set("boid", boId);
        DynamicObjectCollection snapshot = new DynamicObjectCollection();
        snapshot.addAll(rows);
        event.set("snapshot", snapshot);
        Store.save(EVENT, List.of(event));
    }

    /** The current row takes the values of the version in force today, else of the latest version. */
    private static DynamicObject refreshCurrent(String entity, long boId) {
        Date today = WTCDateUtils.getZeroDate(new Date());
        DynamicObject source = null;
        for (DynamicObject version : Store.find(entity, new QFilter("boid", "=", boId), new QFilter("iscurrentversion", "=", Boolean.FALSE))) {
            boolean inForce = !version.getDate("bsed").after(today) && !version.getDate("bsled").before(today);
            if (inForce || source == null || (!isInForce(source, today) && version.getDate("bsed").after(source.getDate("bsed")))) {
                source = version;
                if (inForce) {
                    break;
                }
            }
        }
        DynamicObject current = Store.copy(source, entity);
        current.set("id", boId);
        current.set("iscurrentversion", Boolean.TRUE);
        Store.save(entity, List.of(current));
        return current;
    }

    private static boolean isInForce(DynamicObject version, Date day) {
        return !version.getDate("bsed").after(day) && !version.getDate("bsled").before(day);
    }
}
