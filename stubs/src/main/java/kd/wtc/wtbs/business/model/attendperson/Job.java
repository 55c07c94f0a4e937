/* Stand-in for the platform's attendance-person model: one version of a Job, known by its id and valid dates. */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

public class Job extends TimeSeqVersion {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
