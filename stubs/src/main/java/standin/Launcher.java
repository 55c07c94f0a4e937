/*
 * The start: a short launcher that does the host's part. It loads a data file into the stand-in store,
 * runs a scheduled or upgrade task (execute(context, args)) or a service method (Class#method), and
 * prints the result, what the run wrote and the messages it sent.
 * Usage: Launcher <data.json> <task class | Class#method | Class#method(ParamType,...)> [<args.json>]
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;

public final class Launcher {
    private static final Map<String, String> PAGE_CACHE = new LinkedHashMap<>();

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Launcher <data.json> <task class | Class#method> [<args.json>]");
            System.exit(2);
        }
        Store.reset();
        load(Files.readString(Path.of(args[0])));
        try {
            System.out.println("result: " + json(run(args[1], args.length > 2 ? Files.readString(Path.of(args[2])) : null)));
        } catch (InvocationTargetException e) {
            System.out.println("refused: " + e.getCause());
        }
        System.out.println("written: " + json(Store.written()));
        System.out.println("tables written: " + json(Sql.written()));
        System.out.println("messages: " + json(Store.messages()));
        if (!PAGE_CACHE.isEmpty()) {
            System.out.println("page cache: " + json(PAGE_CACHE));
        }
    }

    /** Loads {"entity": [rows]} into the store; keys starting with t_ are SQL tables. */
    public static void load(String dataJson) {
        JSONObject data = JSON.parseObject(dataJson, Feature.OrderedField);
        data.forEach((name, rows) -> {
            for (Object row : (JSONArray) rows) {
                if (name.toLowerCase().startsWith("t_")) {
                    Sql.insert(name, ((JSONObject) row).getInnerMap());
                } else {
                    Store.seed(name, toObject((JSONObject) row));
                }
            }
        });
    }

    /** Runs a task class (execute with the args object as parameters) or Class#method with the args array. */
    public static Object run(String entry, String argsJson) throws Exception {
        int hash = entry.indexOf('#');
        Class<?> type = Class.forName(hash < 0 ? entry : entry.substring(0, hash));
        if (hash < 0) {
            Map<String, Object> params = argsJson == null ? new LinkedHashMap<>() : JSON.parseObject(argsJson, Feature.OrderedField).getInnerMap();
            // called as a method is, so a job's refusal reaches the caller as a service entry's does
            AbstractTask.class.getMethod("execute", RequestContext.class, Map.class)
                    .invoke(type.getDeclaredConstructor().newInstance(), RequestContext.get(), params);
            return null;
        }
        String[] names = entry.substring(hash + 1).split("\\+");
        JSONArray args = argsJson == null ? new JSONArray() : JSON.parseArray(argsJson);
        // Class#a+b calls a, then b, on one instance, as a host does; args then holds one array per call,
        // where "$result" stands for what the call before returned.
        Object[] target = {null};
        Object result = null;
        for (int n = 0; n < names.length; n++) {
            result = call(type, names[n], names.length > 1 ? args.getJSONArray(n) : args, target, result);
        }
        return result;
    }

    /** Calls the first method of that name whose parameter types the args convert to, deprecated ones last. */
    private static Object call(Class<?> type, String name, JSONArray args, Object[] target, Object previous) throws Exception {
        String types = name.replaceAll("^[^(]*", "");
        name = name.replaceAll("\\(.*", "");
        List<Method> methods = new ArrayList<>(List.of(type.getMethods()));
        // a protected entry (an upgrade service's) is reached as the upgrade framework does, by reflection
        methods.addAll(List.of(type.getDeclaredMethods()));
        methods.sort(Comparator.comparing(method -> method.isAnnotationPresent(Deprecated.class)));
        for (Method method : methods) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size() && (types.isEmpty()
                    || types.equals(Arrays.stream(method.getParameterTypes()).map(Class::getSimpleName).collect(Collectors.joining(",", "(", ")"))))) {
                Object[] values = new Object[args.size()];
                try {
                    for (int i = 0; i < values.length; i++) {
                        values[i] = "$result".equals(args.get(i)) ? previous : convert(args.get(i), method.getGenericParameterTypes()[i]);
                    }
                } catch (JSONException | ClassCastException e) {
                    continue;
                }
                boolean isStatic = Modifier.isStatic(method.getModifiers());
                target[0] = target[0] != null || isStatic ? target[0] : instance(type);
                method.setAccessible(true);
                Object result = method.invoke(isStatic ? null : target[0], values);
                // A method that returns nothing shows its arguments as it left them.
                return method.getReturnType() == void.class ? values : result;
            }
        }
        throw new NoSuchMethodException(type.getName() + "#" + name + " with " + args.size() + " arguments");
    }

    private static Object instance(Class<?> type) throws Exception {
        try {
            return type.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            return type.getDeclaredConstructor().newInstance();
        }
    }

    private static Object convert(Object value, Type type) throws ReflectiveOperationException {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null) {
            return null;
        }
        if (raw == IDataModel.class) {
            return FormView.from((JSONObject) value, null).getModel();
        }
        if (raw == IFormView.class) {
            return FormView.from((JSONObject) value, null);
        }
        if (raw == DynamicObject.class) {
            return toObject((JSONObject) value);
        }
        if (raw == IPageCache.class) {
            ((JSONObject) value).forEach((key, text) -> PAGE_CACHE.put(key, text instanceof String ? (String) text : JSON.toJSONString(text)));
            return FormView.pageCache(PAGE_CACHE);
        }
        if (raw.isArray() && raw.getComponentType() == DynamicObject.class) {
            return rows(value, new ArrayList<>()).toArray(new DynamicObject[0]);
        }
        if (raw == DynamicObjectCollection.class || Collection.class.isAssignableFrom(raw) && type instanceof ParameterizedType
                && ((ParameterizedType) type).getActualTypeArguments()[0] == DynamicObject.class) {
            return rows(value, raw.isAssignableFrom(DynamicObjectCollection.class) ? new DynamicObjectCollection() : new ArrayList<>());
        }
        return JSON.parseObject(JSON.toJSONString(value, SerializerFeature.WriteMapNullValue), type);
    }

    /** Data objects from a JSON array of objects, added to the list given. */
    private static List<DynamicObject> rows(Object json, List<DynamicObject> rows) {
        for (Object row : (JSONArray) json) {
            rows.add(toObject((JSONObject) row));
        }
        return rows;
    }

    /** A data object from JSON (of the entity named by an _entity key, if any): objects with a zh_CN key are multi-language texts, other nested objects are references, arrays of objects entry rows; ids are longs. */
    public static DynamicObject toObject(JSONObject json) {
        DynamicObject object = json.containsKey("_entity")
                ? new DynamicObject(kd.bos.servicehelper.MetadataServiceHelper.getDataEntityType(json.getString("_entity"))) : new DynamicObject();
        json.forEach((key, value) -> {
            if ("_entity".equals(key)) {
                return;
            }
            if (value instanceof JSONObject && ((JSONObject) value).containsKey("zh_CN")) {
                OrmLocaleValue text = new OrmLocaleValue();
                ((JSONObject) value).forEach((locale, localeText) -> text.put(locale, (String) localeText));
                value = text;
            } else if (value instanceof JSONObject) {
                value = toObject((JSONObject) value);
            } else if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
                value = rows(value, new DynamicObjectCollection());
            } else if ("id".equalsIgnoreCase(key) && value instanceof Number) {
                value = ((Number) value).longValue();
            } else if (value instanceof BigDecimal && ((BigDecimal) value).scale() <= 0) {
                value = ((BigDecimal) value).longValueExact();
            }
            object.set(key, value);
        });
        return object;
    }

    /** JSON text of a result: data objects as maps, dates as yyyy-MM-dd HH:mm:ss. */
    public static String json(Object value) {
        return JSON.toJSONStringWithDateFormat(plain(value), "yyyy-MM-dd HH:mm:ss", SerializerFeature.PrettyFormat,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteNonStringKeyAsString);
    }

    private static Object plain(Object value) {
        if (value instanceof IFormView) {
            return plain(((IFormView) value).getModel());
        }
        if (value instanceof IDataModel) {
            return plain(((IDataModel) value).getDataEntity());
        }
        if (value instanceof QFilter) {
            return value.toString();
        }
        if (value instanceof DynamicObject) {
            return plain(((DynamicObject) value).rawValues());
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        if (value != null && value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
            return plain(Arrays.asList((Object[]) value));
        }
        return value;
    }
}
