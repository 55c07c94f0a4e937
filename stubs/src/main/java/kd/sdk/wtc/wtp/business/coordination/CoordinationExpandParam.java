/* Stand-in for the platform's coordination extension SDK: the person and assignment an extension supplies values for. */
package kd.sdk.wtc.wtp.business.coordination;

public class CoordinationExpandParam {
    private long personId;
    private long empPosOrgRelId;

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
