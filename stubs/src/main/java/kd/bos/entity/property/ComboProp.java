/* Stand-in for the ERP platform's combo property: its items. */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {
    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, LocaleString displayName, List<ValueMapItem> comboItems) {
        super(name, displayName);
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
