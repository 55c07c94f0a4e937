/* Stand-in for the ERP platform's event before a reference field's selection list opens. */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {
    private boolean cancel;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private IDataEntityProperty property;
    private FormShowParameter formShowParameter;

    public BeforeF7SelectEvent() {
    }

    /** The event of the named field, as the host raises it. */
    public BeforeF7SelectEvent(String propertyName) {
        this.property = () -> propertyName;
    }

    /** The event of a field whose selection list is about to open with the given parameter. */
    public BeforeF7SelectEvent(IDataEntityProperty property, FormShowParameter formShowParameter) {
        this.property = property;
        this.formShowParameter = formShowParameter;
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
