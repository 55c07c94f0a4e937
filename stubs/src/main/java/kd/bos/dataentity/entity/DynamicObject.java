/* Stand-in for the ERP platform's data object: map-backed, property names case-insensitive. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Values;

/**
 * Every value sits in one map keyed by the lower-cased name. The scalar getters convert the result
 * of get through standin.Values. getDynamicObjectCollection stores the collection it builds when
 * the name has no dot, and getLocaleString stores the text it builds when the value is not null,
 * so later edits to either stay on this object.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("") : type;
    }

    /** Stand-in internal: the values held, keyed by lower-case property name. */
    public Map<String, Object> rawValues() {
        return values;
    }

    /** Reads a property; a dotted path walks nested objects, and x.id / x_id read a reference's id. */
    public Object get(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (values.containsKey(key)) {
            return values.get(key);
        }
        // For "entry.qty", an exact key wins first. Otherwise the head is read: a collection
        // yields the qty of its first row, or null when it is empty, and a plain value answers
        // only ".id". A name like "org_id" reads org.id only when "org" is held.
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            String rest = key.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            if (head instanceof Collection) {
                Collection<?> rows = (Collection<?>) head;
                return rows.isEmpty() ? null : ((DynamicObject) rows.iterator().next()).get(rest);
            }
            return "id".equals(rest) ? head : null;
        }
        if (key.endsWith("_id") && values.containsKey(key.substring(0, key.length() - 3))) {
            return get(key.substring(0, key.length() - 3) + ".id");
        }
        return null;
    }

    public void set(String name, Object value) {
        values.put(name.toLowerCase(Locale.ROOT), value);
    }

    /** The id; an unsaved object gives 0, as the platform gives an unsaved row's long key. */
    public Object getPkValue() {
        Object id = get("id");
        return id == null ? 0L : id;
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : Values.toDecimal(value);
    }

    /** Whether the object holds the property (the stand-in's objects carry the properties they were given). */
    public boolean containsProperty(String name) {
        return values.containsKey(name.toLowerCase(Locale.ROOT));
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : Values.toText(value);
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicObject reference = new DynamicObject();
        reference.set("id", value);
        return reference;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (value instanceof Collection) {
            for (Object row : (Collection<?>) value) {
                rows.add((DynamicObject) row);
            }
        }
        if (!name.contains(".")) {
            set(name, rows);
        }
        return rows;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        LocaleString text = new LocaleString(value == null ? null : value.toString());
        if (value != null) {
            set(name, text);
        }
        return text;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The entity type with the properties this object holds. */
    public DynamicObjectType getDataEntityType() {
        return new DynamicObjectType(type.getName(), new java.util.ArrayList<>(values.keySet()));
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** Stand-in for the platform's data-entity state: whether the object was read from the store. */
    public static final class DataEntityState {
        private boolean fromDatabase;

        public boolean getFromDatabase() {
            return fromDatabase;
        }

        public void setFromDatabase(boolean fromDatabase) {
            this.fromDatabase = fromDatabase;
        }
    }
}
