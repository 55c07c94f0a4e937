/*
 * Stand-in support: the platform's task framework run in process. A plug-in registers its task categories in
 * wtc-task-category.properties (entities, detail class, and the Class#method that read the parameters, build the
 * request and run a sub-task); a run creates the task, its details and sub-tasks in the store and runs each sub-task.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public final class Tasks {
    private static final Properties CATEGORIES = new Properties();

    static {
        try (InputStream in = Tasks.class.getResourceAsStream("/wtc-task-category.properties")) {
            if (in != null) {
                CATEGORIES.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Tasks() {
    }

    /** A setting of a registered category; an unregistered one throws. */
    public static String setting(String category, String key) {
        String value = CATEGORIES.getProperty(category + "." + key);
        if (value == null) {
            throw new IllegalStateException("task category not registered: " + category + "." + key);
        }
        return value;
    }

    /** Starts a task of the category from a task form and runs its sub-tasks one after another. */
    public static void run(String category, WTCTaskForm form) {
        Object requestParams = call(setting(category, "params"), form.getCustomParams());
        WTCTaskRequestStd request = (WTCTaskRequestStd) call(setting(category, "request"), requestParams);
        WTCCalTaskRepository repository = new WTCCalTaskRepository(category);
        WTCCalTaskEntity task = new WTCCalTaskEntity();
        task.setId(request.getTaskId());
        task.setNumber(request.getVersion());
        task.setCategory(category);
        task.setTaskStatus(WTCTaskStatus.RUNNING.code);
        task.setCreator(request.getCreatorId());
        task.setSource(request.getSource());
        task.setDescription(request.getDesc());
        task.setStartDate(request.getStartDate());
        task.setEndDate(request.getEndDate());
        repository.updateTask(task);
        List<Object> details = new ArrayList<>();
        for (Map<String, Object> fileDetail : request.getDetail()) {
            WTCCalTaskDetailEntity detail = (WTCCalTaskDetailEntity) newInstance(setting(category, "detailclass"));
            detail.setId(Store.nextId());
            detail.setTaskId(task.getId());
            detail.setAttFileBoId((Long) fileDetail.get("attfileboid"));
            detail.setAttFileId((Long) fileDetail.get("attfileid"));
            detail.setAttPersonId((Long) fileDetail.get("attpersonid"));
            details.add(detail);
        }
        int size = Integer.parseInt(setting(category, "shardsize"));
        for (int from = 0; from < details.size(); from += size) {
            List<Object> shard = new ArrayList<>(details.subList(from, Math.min(from + size, details.size())));
            long subTaskId = Store.nextId();
            WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
            subTask.setId(subTaskId);
            subTask.setTaskId(task.getId());
            subTask.setSubTaskStatus(WTCSubTaskStatus.RUNNING);
            save(setting(category, "subtask"), subTask);
            for (Object detail : shard) {
                ((WTCCalTaskDetailEntity) detail).setSubTaskId(subTaskId);
                save(setting(category, "detail"), detail);
            }
            // the sub-task gets the parameters the task was started with, in a map it may change
            WTCTaskParam param = new WTCTaskParam(subTaskId, task.getId(), shard, new HashMap<>(form.getCustomParams()));
            try {
                call(setting(category, "executor"), RequestContext.get(), param);
            } catch (RuntimeException e) {
                System.err.println("ERROR sub-task " + subTaskId + " of task " + task.getId() + ": " + e);
            }
        }
        task = repository.loadTaskByTaskId(task.getId(), null);
        task.setTaskStatus(endStatus(category, task));
        repository.updateTask(task);
    }

    /** Whether the task of a stored sub-task of any registered category is terminating. */
    public static boolean isStopping(Long subTaskId) {
        for (String key : CATEGORIES.stringPropertyNames()) {
            if (key.endsWith(".subtask")) {
                String category = key.substring(0, key.length() - ".subtask".length());
                for (DynamicObject subTask : Store.find(setting(category, "subtask"), new QFilter("id", "=", subTaskId))) {
                    WTCCalTaskEntity task = new WTCCalTaskRepository(category).loadTaskByTaskId(subTask.getLong("taskid"), null);
                    if (task != null && WTCTaskStatus.TERMINATING.code.equals(task.getTaskStatus())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String endStatus(String category, WTCCalTaskEntity task) {
        if (WTCTaskStatus.TERMINATING.code.equals(task.getTaskStatus())) {
            return WTCTaskStatus.TERMINATED.code;
        }
        List<DynamicObject> rows = Store.find(setting(category, "detail"), new QFilter("taskid", "=", task.getId()));
        long success = rows.stream().filter(row -> WTCTaskDetailStatus.SUCCESS.name().equals(row.getString("taskdetailstate"))).count();
        if (success == rows.size()) {
            return WTCTaskStatus.ALL_FINISHED.code;
        }
        return success == 0 ? WTCTaskStatus.ALL_ERROR.code : WTCTaskStatus.PARTIALLY_FINISHED.code;
    }

    /** Writes a bean's plain properties into the row of the entity with the bean's id. */
    public static void save(String entity, Object bean) {
        DynamicObject row = new DynamicObject();
        JSON.parseObject(JSON.toJSONStringWithDateFormat(bean, "yyyy-MM-dd HH:mm:ss")).forEach((key, value) -> {
            if (!(value instanceof Map)) {
                row.set(key, value);
            }
        });
        Store.save(entity, List.of(row));
    }

    /** A bean of the given type from a stored row, or null. */
    public static <T> T load(String entity, Object id, Class<T> type) {
        List<DynamicObject> rows = Store.find(entity, new QFilter("id", "=", id));
        return rows.isEmpty() ? null : JSON.parseObject(JSON.toJSONString(rows.get(0).rawValues()), type);
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls Class#method on the instance the code gets through getInstance(). */
    private static Object call(String entry, Object... args) {
        int hash = entry.indexOf('#');
        try {
            Class<?> type = Class.forName(entry.substring(0, hash));
            Object target = type.getMethod("getInstance").invoke(null);
            for (Method method : type.getMethods()) {
                if (method.getName().equals(entry.substring(hash + 1)) && method.getParameterCount() == args.length) {
                    return method.invoke(target, args);
                }
            }
            throw new IllegalStateException("no method " + entry);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
