/* Stand-in for the platform's retrieval dimension: one attendance file on one day, with the item values retrieved for it. */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RetrievalAttFileDateDimension {
    private Long attFileBoId;
    private Date ownDate;
    final Map<String, Object> values = new HashMap<>();

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    /** The value retrieved for an item's unique code; null when none was. */
    public Object getValue(String uniqueCode) {
        return values.get(uniqueCode);
    }
}
