/* Stand-in for the platform's usable-quota answer for one attendance file. */
package kd.wtc.wtbs.common.deduction.usable;

import java.util.List;

public class UsableQuotaQueryResp {
    private long id;
    private long attFileBoId;
    private long attFileVId;
    private long personId;
    private List<UsableQuotaQueryResult> result;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public List<UsableQuotaQueryResult> getResult() {
        return result;
    }

    public void setResult(List<UsableQuotaQueryResult> result) {
        this.result = result;
    }
}
