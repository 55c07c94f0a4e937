/* Stand-in for the ERP platform's query filter, evaluated in memory on dotted property paths. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Values;

public class QFilter implements Serializable {
    private String property;
    private String cp;
    private Object value;
    private final List<Object[]> nested = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nested.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nested.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Stand-in internal: whether the object matches this filter and the filters joined to it. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] join : nested) {
            boolean other = ((QFilter) join[1]).test(row);
            result = "and".equals(join[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        if (!property.isEmpty() && Character.isDigit(property.charAt(0))) {
            return matches(property, value);
        }
        List<Object> found = new ArrayList<>();
        collect(row, property.toLowerCase(Locale.ROOT), found);
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "is not null".equals(cp);
        for (Object candidate : found) {
            if (matches(candidate, value) != negative) {
                return !negative;
            }
        }
        return negative;
    }

    private static void collect(Object current, String path, List<Object> found) {
        if (current instanceof Collection) {
            for (Object row : (Collection<?>) current) {
                collect(row, path, found);
            }
            return;
        }
        DynamicObject object = (DynamicObject) current;
        int dot = path.indexOf('.');
        if (dot > 0 && !object.rawValues().containsKey(path)) {
            Object head = object.get(path.substring(0, dot));
            if (head instanceof DynamicObject || head instanceof Collection) {
                collect(head, path.substring(dot + 1), found);
                return;
            }
        }
        found.add(object.get(path));
    }

    private boolean matches(Object actual, Object expected) {
        switch (cp) {
            case "=":
                return same(actual, expected);
            case "!=":
            case "<>":
                return !same(actual, expected);
            case ">":
                return actual != null && Values.compare(actual, expected) > 0;
            case ">=":
                return actual != null && Values.compare(actual, expected) >= 0;
            case "<":
                return actual != null && Values.compare(actual, expected) < 0;
            case "<=":
                return actual != null && Values.compare(actual, expected) <= 0;
            case "in":
                return in(actual, expected);
            case "not in":
                return !in(actual, expected);
            case "like":
                return actual != null && likePattern(String.valueOf(expected)).matcher(Values.toText(actual)).matches();
            case "is null":
                return actual == null || Values.toText(actual).trim().isEmpty();
            case "is not null":
                return !(actual == null || Values.toText(actual).trim().isEmpty());
            default:
                throw new IllegalArgumentException("unknown compare type: " + cp);
        }
    }

    private static boolean same(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == expected || (actual == null && Boolean.FALSE.equals(expected));
        }
        return Values.compare(actual, expected) == 0;
    }

    private static boolean in(Object actual, Object expected) {
        Collection<?> options;
        if (expected instanceof Collection) {
            options = (Collection<?>) expected;
        } else if (expected instanceof Object[]) {
            options = Arrays.asList((Object[]) expected);
        } else if (expected instanceof long[]) {
            options = Arrays.stream((long[]) expected).boxed().toList();
        } else {
            options = expected == null ? Collections.emptyList() : Collections.singletonList(expected);
        }
        for (Object option : options) {
            if (same(actual, option)) {
                return true;
            }
        }
        return false;
    }

    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nested.isEmpty() ? "" : " " + nested.size() + " joined");
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** The filters joined to this one (with their own joins when deep). */
    public List<QFilterNest> getNests(boolean deep) {
        List<QFilterNest> nests = new ArrayList<>();
        for (Object[] join : nested) {
            QFilter filter = (QFilter) join[1];
            nests.add(new QFilterNest((String) join[0], filter));
            if (deep) {
                nests.addAll(filter.getNests(true));
            }
        }
        return nests;
    }

    /** A filter joined with and/or. */
    public static class QFilterNest implements Serializable {
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
