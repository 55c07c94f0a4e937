/* Stand-in for the platform's history event: the rows of one business object before an event changed them. */
package kd.wtc.wtbs.common.model.his;

import kd.bos.dataentity.entity.DynamicObject;

public class HisEvent {
    private final DynamicObject row;

    public HisEvent(DynamicObject row) {
        this.row = row;
    }

    /** Stand-in internal: the stored event row (event, entity, boid, snapshot). */
    public DynamicObject getRow() {
        return row;
    }
}
