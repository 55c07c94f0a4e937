/* Stand-in for the platform's attendance-record parameters of an organisation. */
package kd.wtc.wtbs.wtte.common.model;

import java.util.Date;

public class AttRecordParam {
    private Date recaldate;
    private boolean attefile;

    public Date getRecaldate() {
        return recaldate;
    }

    public void setRecaldate(Date recaldate) {
        this.recaldate = recaldate;
    }

    public boolean isAttefile() {
        return attefile;
    }

    public void setAttefile(boolean attefile) {
        this.attefile = attefile;
    }
}
