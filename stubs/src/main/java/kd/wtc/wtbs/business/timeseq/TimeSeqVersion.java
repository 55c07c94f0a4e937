/* Stand-in for the platform's time-sequence version: the dates one version of an object is valid. */
package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;

public class TimeSeqVersion {
    private LocalDate startDate;
    private LocalDate endDate;

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }
}
