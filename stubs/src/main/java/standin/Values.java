/* Stand-in support: the value conversions and comparisons the platform's data layer makes. */
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public final class Values {
    private Values() {
    }

    public static long toLong(Object value) {
        if (value == null || "".equals(value)) {
            return 0L;
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).get("id"));
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return new BigDecimal(value.toString().trim()).longValue();
    }

    public static BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof DynamicObject || value instanceof Boolean) {
            return BigDecimal.valueOf(toLong(value));
        }
        return new BigDecimal(value.toString().trim());
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value == null ? "" : value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public static String toText(Object value) {
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).get("id"));
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value.toString();
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** Compares two values the way the database would, converting one side to the other's type. */
    public static int compare(Object left, Object right) {
        if (left instanceof DynamicObject) {
            left = ((DynamicObject) left).get("id");
        }
        if (right instanceof DynamicObject) {
            right = ((DynamicObject) right).get("id");
        }
        if (left instanceof Date || right instanceof Date) {
            return toDate(left).compareTo(toDate(right));
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.compare(toBoolean(left), toBoolean(right));
        }
        if (left instanceof Number || right instanceof Number) {
            try {
                return toDecimal(left).compareTo(toDecimal(right));
            } catch (NumberFormatException e) {
                return toText(left).compareTo(toText(right));
            }
        }
        return toText(left).compareTo(toText(right));
    }

    /** A row as another app's service hands it out: references as x_id, whole numbers as longs. */
    public static Map<String, Object> refsAsIds(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        row.rawValues().forEach((key, value) -> {
            if (value instanceof DynamicObject) {
                map.put(key + "_id", ((DynamicObject) value).getLong("id"));
            } else {
                map.put(key, value instanceof Integer ? Long.valueOf((Integer) value) : value);
            }
        });
        return map;
    }
}
