/*
 * Stand-in for the platform's schedule query of attendance files: the valid rows of a schedule entity in the
 * store (time-versioned tabs: the version rows; rule tabs: the current rows in force, or every row when asked), by file boid
 * and days.
 */
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import standin.Store;

public class AttFileScheduleServiceImpl {
    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryAttFileScheduleByList(AttFileScheduleEnum type, AttFileScheduleQueryParam param) {
        QFilter files = param.getFileBoIdSet() == null ? null : new QFilter("attfileid", "in", param.getFileBoIdSet());
        QFilter rows = type.isTimeHis() ? new QFilter("iscurrentversion", "!=", Boolean.TRUE)
                : new QFilter("iscurrentversion", "=", Boolean.TRUE).and(new QFilter("busistatus", "=", "1"));
        QFilter start = param.getEndDate() == null ? null : new QFilter(type.isTimeHis() ? "bsed" : "startdate", "<=", param.getEndDate());
        QFilter end = param.getStartDate() == null ? null : new QFilter(type.isTimeHis() ? "bsled" : "enddate", ">=", param.getStartDate());
        return Store.find(type.getPageId(), files, param.isIgnoreIsCurrentVersion() ? null : rows, start, end,
                new QFilter("datastatus", "in", List.of("0", "1", "2")), param.getqFilter());
    }

    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleEnum type, AttFileScheduleQueryParam param) {
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>();
        for (DynamicObject row : queryAttFileScheduleByList(type, param)) {
            result.computeIfAbsent(row.getLong("attfileid.id"), k -> new java.util.ArrayList<>()).add(row);
        }
        return result;
    }

    public Map<Long, List<DynamicObject>> queryAttFileSchedule(Set<Long> fileBoIds, AttFileScheduleEnum type, boolean load) {
        AttFileScheduleQueryParam param = new AttFileScheduleQueryParam();
        param.setFileBoIdSet(fileBoIds);
        param.setLoad(load);
        return queryAttFileSchedule(type, param);
    }
}
