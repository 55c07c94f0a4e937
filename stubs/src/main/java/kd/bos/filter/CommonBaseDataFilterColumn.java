/* Stand-in for the ERP platform's base-data filter column: its combo items. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonBaseDataFilterColumn extends FilterColumn {
    private final List<ComboItem> comboItems = new ArrayList<>();

    public CommonBaseDataFilterColumn(String fieldName) {
        super(fieldName);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
