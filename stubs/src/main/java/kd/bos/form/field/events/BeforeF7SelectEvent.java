/* Stand-in for the ERP platform's event before a reference field's selection list opens. */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {
    private boolean cancel;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private IDataEntityProperty property;
    private FormShowParameter formShowParameter;

    /** The event of the named field, as the host raises it; from JSON {"property": name}. */
    @JSONCreator
    public BeforeF7SelectEvent(@JSONField(name = "property") String propertyName) {
        this.property = () -> propertyName;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

}
