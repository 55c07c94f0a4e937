/* Stand-in for the ERP platform's form data model base: clears empty entry rows and creates rows in bulk. */
package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public abstract class AbstractFormDataModel implements IDataModel {
    /** Removes entry rows that hold no value. */
    public void clearNoDataRow() {
        for (Object value : getDataEntity().rawValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).removeIf(row -> row.rawValues().values().stream().allMatch(v -> v == null));
            }
        }
    }

    /** Appends the setter's rows to the entry. */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (Map<String, Object> values : setter.rows()) {
            DynamicObject row = rows.addNew();
            values.forEach(row::set);
        }
    }
}
