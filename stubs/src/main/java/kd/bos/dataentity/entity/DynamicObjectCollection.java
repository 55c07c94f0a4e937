/* Stand-in for the ERP platform's collection of data objects (entry rows, query results). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject();
        add(row);
        return row;
    }
}
