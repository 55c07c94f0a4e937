/*
 * Stand-in support: a form view as the host builds it: a show parameter, a model (one data object), a page
 * cache (a map), its controls and the pages it has shown. What it is asked to show or tell is kept in the
 * store's messages so a run can print it.
 */
package standin;

import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ConfirmCallBackListener;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.list.IListView;

public class FormView implements IListView {
    private final FormShowParameter parameter;
    private final IDataModel model;
    private final IFormView parent;
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, IFormView> views = new LinkedHashMap<>();

    public FormView(FormShowParameter parameter, DynamicObject data, IFormView parent) {
        this.parameter = parameter;
        this.model = new FormModel(data);
        this.parent = parent;
    }

    /**
     * A view from JSON: {"formId", "bill": true for a bill, "status", "customParams": {}, "model": {row}, "pageCache":
     * {key: text or object}, "controls": {key: control class, or {"class", property: value}}, "views": {pageId: {view}},
     * "parent": {view}}.
     */
    public static FormView from(JSONObject json, IFormView parent) throws ReflectiveOperationException {
        FormShowParameter parameter = json.getBooleanValue("bill") ? new BillShowParameter() : new FormShowParameter();
        parameter.setFormId(json.getString("formId"));
        parameter.setStatus(json.containsKey("status") ? json.getObject("status", OperationStatus.class) : OperationStatus.EDIT);
        parameter.setCustomParams(json.containsKey("customParams") ? json.getJSONObject("customParams") : Map.of());
        JSONObject model = json.containsKey("model") ? json.getJSONObject("model") : new JSONObject();
        FormView view = new FormView(parameter, Launcher.toObject(model),
                json.containsKey("parent") ? from(json.getJSONObject("parent"), null) : parent);
        JSONObject cache = json.containsKey("pageCache") ? json.getJSONObject("pageCache") : new JSONObject();
        cache.forEach((key, value) -> view.cache.put(key, value instanceof String ? (String) value : JSON.toJSONString(value)));
        JSONObject controls = json.containsKey("controls") ? json.getJSONObject("controls") : new JSONObject();
        for (String key : controls.keySet()) {
            Object spec = controls.get(key);
            Control control = spec instanceof JSONObject ? (Control) ((JSONObject) spec).toJavaObject(Class.forName(((JSONObject) spec).getString("class")))
                    : (Control) Class.forName((String) spec).getDeclaredConstructor().newInstance();
            control.setKey(key);
            view.controls.put(key, control);
        }
        JSONObject views = json.containsKey("views") ? json.getJSONObject("views") : new JSONObject();
        for (String pageId : views.keySet()) {
            FormView child = from(views.getJSONObject(pageId), view);
            child.parameter.setPageId(pageId);
            view.views.put(pageId, child);
        }
        return view;
    }

    private void record(String what, Object value) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("form", parameter.getFormId());
        message.put(what, value);
        Store.message(message);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache(cache);
    }

    /** A page cache over a map of texts; putting null removes the key. */
    static IPageCache pageCache(Map<String, String> cache) {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                if (value == null) {
                    cache.remove(key);
                } else {
                    cache.put(key, value);
                }
            }
        };
    }

    /** Opens the page: its custom parameters go through JSON as the host sends them, and a new view holds it. */
    @Override
    public void showForm(FormShowParameter shown) {
        JSONObject params = JSON.parseObject(Launcher.json(shown.getCustomParams()));
        shown.getCustomParams().clear();
        shown.setCustomParams(params);
        shown.setParentPageId(getPageId());
        FormView page = new FormView(shown, new DynamicObject(), this);
        // A page this view declares for the same form lends the new page its controls, as the form's layout would.
        views.values().stream().filter(v -> v instanceof FormView && shown.getFormId().equals(v.getFormShowParameter().getFormId()))
                .findFirst().ifPresent(v -> page.controls.putAll(((FormView) v).controls));
        views.put(shown.getPageId(), page);
        record("showForm", shown.getFormId() + " " + shown.getPageId() + " " + shown.getOpenStyle().getShowType()
                + (shown.getOpenStyle().getTargetKey() == null ? "" : " in " + shown.getOpenStyle().getTargetKey())
                + (params.isEmpty() ? "" : " " + params.toJSONString()));
    }

    @Override
    public void updateView() {
        record("updateView", parameter.getFormId());
    }

    @Override
    public void updateView(String key) {
        Object value = model.getValue(key);
        record("updateView", value == null ? key : Map.of(key, value));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        record(visible ? "show" : "hide", keys);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        record(enable ? "enable" : "disable", keys);
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        record(enable ? "enable" : "disable", Map.of("row", row, "keys", keys));
    }

    @Override
    public void showTipNotification(String message) {
        record("tip", message);
    }

    @Override
    public void showTipNotification(String message, int duration) {
        record("tip", message);
    }

    /** Closing the page is told, as the host tells the client. */
    @Override
    public void close() {
        record("close", getPageId());
    }

    @Override
    public void refresh() {
        record("refresh", getPageId());
    }

    @Override
    public void showErrorNotification(String message) {
        record("error", message);
    }

    @Override
    public void invokeOperation(String operationKey) {
        record("invokeOperation", operationKey);
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        record("confirm", message + " [" + options + ", " + listener.getCallBackId() + "]");
    }

    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }
}
