/*
 * Stand-in for the platform's attendance file query service: reads the file versions (wtp_attfilebase) kept in
 * the store. The current version of a file carries id == boid; every file is permitted.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import standin.Store;

public class AttFileQueryServiceImpl {
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();
    private static final String ENTITY = "wtp_attfilebase";

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        add(filters, "attperson", param.getAttPersonSetIds());
        add(filters, "attperson", param.getPersonSetIds());
        add(filters, "employee", param.getEmpPersonSetIds());
        add(filters, "boid", param.getSetBoIds());
        add(filters, "usablestatus", param.getUsableStatus());
        add(filters, "number", param.getSetFileNumber());
        add(filters, "datastatus", param.getHisStatus());
        if (param.getBoId() != null) {
            filters.add(new QFilter("boid", "=", param.getBoId()));
        }
        if (param.getAttPersonId() != null) {
            filters.add(new QFilter("attperson", "=", param.getAttPersonId()));
        }
        if (param.getBoDelSetIds() != null) {
            filters.add(new QFilter("boid", "not in", param.getBoDelSetIds()));
        }
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("atttag.attendstatus", "=", param.getAttStatus().getCode()));
        }
        // current rows, with beCurrent false the version rows, with null every row
        filters.add(param.getBeCurrent() == null ? null : new QFilter("iscurrentversion", "=", param.getBeCurrent()));
        filters.add(param.getqFilter());
        // versions in force within the date range, when one is given
        filters.add(param.getEndDate() == null ? null : new QFilter("bsed", "<=", param.getEndDate()));
        filters.add(param.getStartDate() == null ? null : new QFilter("bsled", ">=", param.getStartDate()));
        List<DynamicObject> files = Store.find(ENTITY, filters.toArray(new QFilter[0]));
        if (param.getOrderBy() != null) {
            String[] order = param.getOrderBy().trim().split("\\s+");
            files.sort((a, b) -> standin.Values.compare(a.get(order[0]), b.get(order[0])) * (order[order.length - 1].equalsIgnoreCase("desc") ? -1 : 1));
        }
        return files;
    }

    public List<DynamicObject> queryAttFileByIds(String properties, List<?> ids) {
        return Store.find(ENTITY, new QFilter("id", "in", ids));
    }

    public DynamicObject queryOneAttFile(String properties, long id) {
        List<DynamicObject> found = Store.find(ENTITY, new QFilter("id", "=", id));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The current versions of the given persons' files. */
    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam param) {
        return Store.find(ENTITY, new QFilter("person", "in", param.getPersonSetIds()), new QFilter("iscurrentversion", "=", Boolean.TRUE));
    }

    /** One page of the current versions of the given files (every file is permitted). */
    public Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam param, int pageIndex, int pageSize) {
        List<DynamicObject> files = Store.find(ENTITY, new QFilter("boid", "in", param.getSetBoIds()), new QFilter("iscurrentversion", "=", Boolean.TRUE));
        int from = Math.min(files.size(), pageIndex * pageSize);
        return new Page<>(new ArrayList<>(files.subList(from, Math.min(files.size(), from + pageSize))));
    }

    private static void add(List<QFilter> filters, String property, java.util.Collection<?> values) {
        if (values != null) {
            filters.add(new QFilter(property, "in", values));
        }
    }

    public DynamicObject queryOneAttFiles(AttFileQueryParam param) {
        List<DynamicObject> files = queryAttFiles(param);
        return files.isEmpty() ? null : files.get(0);
    }
}
