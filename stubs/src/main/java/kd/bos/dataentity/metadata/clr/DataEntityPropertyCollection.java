/* Stand-in for the ERP platform's property collection of an entity type: properties by name. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Locale;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public boolean containsKey(String name) {
        return get(name) != null;
    }

    public IDataEntityProperty get(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        return stream().filter(p -> p.getName().equals(key)).findFirst().orElse(null);
    }
}
