/* Stand-in for the platform's attendance file query: persons, employees, boids, usable status, current versions unless beCurrent is false (versions) or null (every row). */
package kd.wtc.wtbs.common.model.attfile;

import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import java.util.Set;
import kd.bos.orm.query.QFilter;

public class AttFileQueryParam {
    private Set<Long> attPersonSetIds;
    private Set<Long> personSetIds;
    private Set<Long> empPersonSetIds;
    private Set<Long> setBoIds;
    private String properties;
    private Boolean authCheck;
    private Boolean beCurrent = Boolean.TRUE;
    private Set<String> usableStatus;
    private QFilter qFilter;

    public AttFileQueryParam() {
    }

    public AttFileQueryParam(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public Set<Long> getAttPersonSetIds() {
        return attPersonSetIds;
    }

    public void setAttPersonSetIds(Set<Long> attPersonSetIds) {
        this.attPersonSetIds = attPersonSetIds;
    }

    public Set<Long> getPersonSetIds() {
        return personSetIds;
    }

    public void setPersonSetIds(Set<Long> personSetIds) {
        this.personSetIds = personSetIds;
    }

    public Set<Long> getEmpPersonSetIds() {
        return empPersonSetIds;
    }

    public void setEmpPersonSetIds(Set<Long> empPersonSetIds) {
        this.empPersonSetIds = empPersonSetIds;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    private java.util.Date startDate;
    private java.util.Date endDate;

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    /** The properties a file query selects by default. */
    public static final String baseProperties = "id,boid,number,name,org,attperson,person,employee,atttag,bsed,bsled,startdate,enddate,iscurrentversion,datastatus,usablestatus";

    private Set<Long> boDelSetIds;

    private Long attPersonId;

    private Set<String> setFileNumber;

    private Set<String> hisStatus;

    private Long boId;

    private AttStatusEnum attStatus;

    private String orderBy;

    public Set<Long> getBoDelSetIds() {
        return boDelSetIds;
    }

    public void setBoDelSetIds(Set<Long> boDelSetIds) {
        this.boDelSetIds = boDelSetIds;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Set<String> getSetFileNumber() {
        return setFileNumber;
    }

    public void setSetFileNumber(Set<String> setFileNumber) {
        this.setFileNumber = setFileNumber;
    }

    public Set<String> getHisStatus() {
        return hisStatus;
    }

    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public AttStatusEnum getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(AttStatusEnum attStatus) {
        this.attStatus = attStatus;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
