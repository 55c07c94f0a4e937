/* Stand-in for the platform's attendance-person model: one version of a AdminOrg, known by its id and valid dates. */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

public class AdminOrg extends TimeSeqVersion {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
