/* Stand-in support: a form's data model, one data object; entry-row values go to the form's first entry. */
package standin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;

public class FormModel extends AbstractFormDataModel {
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public FormModel(DynamicObject data) {
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    /**
     * Only stores the value; the platform's model also raises a property-changed event for the
     * form's plugins, which this stub never raises.
     */
    @Override
    public void setValue(String key, Object value) {
        data.set(key, value);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        for (Object entry : data.rawValues().values()) {
            if (entry instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) entry).get(row).set(key, value);
                return;
            }
        }
        throw new IllegalArgumentException("no entry holds row " + row + " of " + key);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    /** Removes the rows at the given indexes. */
    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entries = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entries.remove(sorted[i]);
        }
    }

    /**
     * Empty, unlike the platform, where beginInit and endInit mute change events between them;
     * this stub raises none.
     */
    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] created = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            created[i] = rows.size() - 1;
        }
        return created;
    }
}
