/* Stand-in for the platform's coordination extension SDK: the entry event an extension gives schemes for. */
package kd.sdk.wtc.wtis.business.coordination;

public class EntryCoordinationParam {
    private String logNo;
    private long personId;
    private long empPosOrgRelId;

    public String getLogNo() {
        return logNo;
    }

    public void setLogNo(String logNo) {
        this.logNo = logNo;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public void setEmpPosOrgRelId(long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }
}
