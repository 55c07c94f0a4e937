/* Stand-in support: the one in-memory store of the platform, entity name -> id -> object. */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> ENTITIES = new LinkedHashMap<>();
    private static final Map<String, Set<Long>> WRITTEN = new LinkedHashMap<>();
    private static final List<Object> MESSAGES = new ArrayList<>();
    private static final AtomicLong IDS = new AtomicLong(2_000_000_000_000_000_000L);
    private static final Map<String, Long> NUMBERS = new LinkedHashMap<>();
    private static final Map<String, Map<String, String>> CACHES = new LinkedHashMap<>();
    /** While a transaction is open: each row as it stood before the transaction first wrote it (null: not stored). */
    private static Map<String, Map<Long, DynamicObject>> undo;
    private static Map<String, Set<Long>> writtenBefore;

    private Store() {
    }

    /** Empties the store and the SQL database. */
    public static synchronized void reset() {
        ENTITIES.clear();
        WRITTEN.clear();
        MESSAGES.clear();
        NUMBERS.clear();
        CACHES.clear();
        undo = null;
        Sql.reset();
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** The next number of a counter kept per name (code rules number each entity from 1). */
    public static synchronized long nextNumber(String name) {
        return NUMBERS.merge(name, 1L, Long::sum);
    }

    /** The in-process cache of an app: JSON texts by key. */
    public static synchronized Map<String, String> cache(String app) {
        return CACHES.computeIfAbsent(app, k -> new java.util.concurrent.ConcurrentHashMap<>());
    }

    /** Puts a row as the data file gives it, without marking it written. */
    public static synchronized void seed(String entity, DynamicObject row) {
        if (row.getLong("id") == 0) {
            row.set("id", nextId());
        }
        table(entity).put(row.getLong("id"), row);
    }

    /** Copies of the stored objects of an entity that pass every filter (null filters are skipped). */
    public static synchronized List<DynamicObject> find(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            boolean pass = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                if (filter != null && !filter.test(row)) {
                    pass = false;
                    break;
                }
            }
            if (pass) {
                DynamicObject found = copy(row, entity);
                found.getDataEntityState().setFromDatabase(true);
                result.add(found);
            }
        }
        return result;
    }

    /** Saves objects: id 0 gets a new id; an existing object takes over the values given. */
    public static synchronized void save(String entity, Collection<DynamicObject> rows) {
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0) {
                row.set("id", nextId());
            }
            long id = row.getLong("id");
            DynamicObject stored = table(entity).get(id);
            keep(entity, id);
            DynamicObject copy = copy(row, entity);
            if (stored == null) {
                table(entity).put(id, copy);
            } else {
                stored.rawValues().putAll(copy.rawValues());
            }
            WRITTEN.computeIfAbsent(entity, k -> new LinkedHashSet<>()).add(id);
        }
    }

    /** Deletes the objects that pass every filter; the entity counts as written. */
    public static synchronized void delete(String entity, QFilter... filters) {
        for (DynamicObject row : find(entity, filters)) {
            keep(entity, row.getLong("id"));
            table(entity).remove(row.getLong("id"));
            WRITTEN.computeIfAbsent(entity, k -> new LinkedHashSet<>()).add(row.getLong("id"));
        }
    }

    /** The entities written by this run, with the current state of each written row. */
    public static synchronized Map<String, List<Object>> written() {
        Map<String, List<Object>> result = new LinkedHashMap<>();
        WRITTEN.forEach((entity, ids) -> {
            List<Object> rows = new ArrayList<>();
            for (Long id : ids) {
                rows.add(table(entity).containsKey(id) ? table(entity).get(id) : Map.of("id", id, "deleted", true));
            }
            result.put(entity, rows);
        });
        return result;
    }

    /** The names of the entities that hold rows. */
    public static synchronized List<String> entityNames() {
        return new ArrayList<>(ENTITIES.keySet());
    }

    public static synchronized void message(Object message) {
        MESSAGES.add(message);
    }

    public static synchronized List<Object> messages() {
        return new ArrayList<>(MESSAGES);
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return ENTITIES.computeIfAbsent(entity.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>());
    }

    /** A deep copy: nested references and entry rows are copied too. */
    public static DynamicObject copy(DynamicObject source, String entity) {
        DynamicObject target = new DynamicObject(entity == null ? source.getDynamicObjectType() : MetadataServiceHelper.getDataEntityType(entity));
        source.rawValues().forEach((key, value) -> target.rawValues().put(key, copyValue(value)));
        return target;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value, null);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add(copy(row, null));
            }
            return rows;
        }
        if (value instanceof kd.bos.dataentity.entity.LocaleString) {
            return ((kd.bos.dataentity.entity.LocaleString) value).clone();
        }
        if (value instanceof java.util.Date) {
            return new java.util.Date(((java.util.Date) value).getTime());
        }
        return value;
    }

    public static synchronized void delete(String entity, Collection<Long> ids) {
        for (Long id : ids) {
            keep(entity, id);
            table(entity).remove(id);
            WRITTEN.computeIfAbsent(entity, k -> new LinkedHashSet<>()).add(id);
        }
    }

    /** The outermost transaction begins: later writes are kept so that a rollback can undo them. */
    static synchronized void begin() {
        undo = new LinkedHashMap<>();
        writtenBefore = new LinkedHashMap<>();
        WRITTEN.forEach((entity, ids) -> writtenBefore.put(entity, new LinkedHashSet<>(ids)));
    }

    /** The outermost transaction ends: a rollback puts back the rows it wrote, a commit keeps them. */
    static synchronized void end(boolean rollback) {
        if (rollback && undo != null) {
            undo.forEach((entity, rows) -> rows.forEach((id, row) -> {
                if (row == null) {
                    table(entity).remove(id);
                } else {
                    table(entity).put(id, row);
                }
            }));
            WRITTEN.clear();
            WRITTEN.putAll(writtenBefore);
        }
        undo = null;
    }

    private static void keep(String entity, long id) {
        Map<Long, DynamicObject> rows = undo == null ? null : undo.computeIfAbsent(entity.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>());
        if (rows != null && !rows.containsKey(id)) {
            DynamicObject stored = table(entity).get(id);
            rows.put(id, stored == null ? null : copy(stored, entity));
        }
    }
}
