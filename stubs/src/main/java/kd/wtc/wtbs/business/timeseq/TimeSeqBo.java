/* Stand-in for the platform's time sequence: the versions of one object, each valid from a start to an end date. */
package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class TimeSeqBo<T extends TimeSeqVersion> {
    private List<T> versions = new ArrayList<>();

    public List<T> getVersions() {
        return versions;
    }

    public void setVersions(List<T> versions) {
        this.versions = versions;
    }

    /** The version valid on the date (start and end included; no end is open), or null. */
    public T getVersionByDate(LocalDate date) {
        for (T version : versions) {
            if (date != null && !date.isBefore(version.getStartDate())
                    && (version.getEndDate() == null || !date.isAfter(version.getEndDate()))) {
                return version;
            }
        }
        return null;
    }
}
