/* Stand-in for the ERP platform's event before a reference field's selection list opens. */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {
    private boolean cancel;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private IDataEntityProperty property;

    public BeforeF7SelectEvent() {
    }

    /** The event of the named field, as the host raises it. */
    public BeforeF7SelectEvent(String propertyName) {
        this.property = () -> propertyName;
    }

    public IDataEntityProperty getProperty() {
        return property;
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
