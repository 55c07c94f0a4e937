/* Stand-in for the HR platform's entity service helper: reads and writes one entity of the stand-in store. */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import standin.RowSet;
import standin.Store;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** Objects that pass the filters; the stand-in loads them whole whatever the select list. */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    /** Rows of the objects that pass the filters, holding the selected paths ("a.b" or "a.b as c"); references as ids. */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject object : Store.find(entityName, filters)) {
            DynamicObject row = rows.addNew();
            for (String field : selectFields.split(",")) {
                String[] parts = field.trim().split("\\s+as\\s+|\\s+");
                Object value = object.get(parts[0]);
                row.set(parts[parts.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
            }
        }
        return rows;
    }

    /** The first object that passes the filters, or null. */
    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] objects = loadDynamicObjectArray(filters);
        return objects.length == 0 ? null : objects[0];
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.delete(entityName, filters);
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    /** Objects that pass the filters, sorted by "field [asc|desc], ..." (nulls first). */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.find(entityName, filters);
        java.util.Comparator<DynamicObject> order = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            java.util.Comparator<DynamicObject> field = java.util.Comparator.comparing(row -> row.get(words[0]),
                    java.util.Comparator.nullsFirst(standin.Values::compare));
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? field.reversed() : field);
        }
        rows.sort(order);
        return rows.toArray(new DynamicObject[0]);
    }

    /** The object of a primary key, or null. */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return loadSingle(pk);
    }

    /** The first object that passes the filters, or null. */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    /** Saves one object (id 0 gets a new id); returns its primary key. */
    public Object saveOne(DynamicObject object) {
        return updateOne(object);
    }

    /** Saves one object; returns its primary key. */
    public Object updateOne(DynamicObject object) {
        Store.save(entityName, List.of(object));
        return object.getPkValue();
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.find(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** Objects by primary key; keys not stored are left out. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Store.find(entityName, new QFilter("id", "in", pks)).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject loadSingle(Object pk) {
        return loadDynamicObject(new QFilter[]{new QFilter("id", "=", pk)});
    }

    public boolean isExists(Object pk) {
        return loadSingle(pk) != null;
    }

    /** The row of the object with the key, holding the selected paths, or null. */
    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, new QFilter("id", "=", pk));
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        DynamicObject[] rows = queryOriginalArray(selectFields, new QFilter[]{filter});
        return rows.length == 0 ? null : rows[0];
    }

    public void delete(Object[] pks) {
        Store.delete(entityName, new QFilter("id", "in", pks));
    }

    public boolean isExists(QFilter filter) {
        return loadDynamicObjectArray(new QFilter[]{filter}).length > 0;
    }

    /** Rows keyed by the selected paths ("a.b" or "a.b as c"). */
    public DataSet queryDataSet(String algoKey, String selectFields) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject object : Store.find(entityName)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : selectFields.split(",")) {
                String[] parts = field.trim().split("\\s+as\\s+|\\s+");
                row.put(parts[parts.length - 1].toLowerCase(), object.get(parts[0]));
            }
            rows.add(row);
        }
        return new RowSet(rows);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
    }

    public DynamicObject[] save(DynamicObject[] objects) {
        Store.save(entityName, Arrays.asList(objects));
        return objects;
    }

    public void save(DynamicObjectCollection objects) {
        Store.save(entityName, objects);
    }

    public DynamicObject[] update(DynamicObject[] objects) {
        Store.save(entityName, Arrays.asList(objects));
        return objects;
    }
}
