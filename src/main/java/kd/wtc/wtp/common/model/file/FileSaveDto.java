/*
 * Data drawn from an employment record to build file core data. It covers person number and name,
 * person and employee ids, the odd-named cmpempId and depempId, admin org, company, job, position,
 * managing scope and work place ids. It also covers the employment start and end dates, a relation
 * id and an agreed location. Every id is a boxed Long and every field stays null until set, so
 * callers must null-check before unboxing.
 */
package kd.wtc.wtp.common.model.file;

import java.util.Date;

/**
 * 由任职经历生成档案核心数据
 */
public class FileSaveDto {

    /**
     * Boxed Long, so "no person" is null rather than 0, unlike the primitive ids in other models
     * here.
     */
    private Long personId;

    private String personNumber;

    private String personName;

    private Long employeeId;

    /**
     * Kept as the names stand; both are boxed ids that may be null.
     */
    private Long cmpempId;

    private Long depempId;

    /**
     * Org ids are independent fields; nothing here checks that the admin org belongs to the
     * company or that the position matches the job.
     */
    private Long adminOrgId;

    private Long companyId;

    private Long jobId;

    private Long positionId;

    private Long managingScopeId;

    private Long workPlaceId;

    /**
     * Start and end dates are stored by reference and are not checked for order.
     */
    private Date empStartDate;

    private Date empEndDate;

    /**
     * Boxed relation id, null when the source record has none.
     */
    private Long empPosOrgRelId;

    /**
     * Boxed Long like the other ids here, null until set.
     */
    private Long agreedLocation;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getCmpempId() {
        return cmpempId;
    }

    public void setCmpempId(Long cmpempId) {
        this.cmpempId = cmpempId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getManagingScopeId() {
        return managingScopeId;
    }

    public void setManagingScopeId(Long managingScopeId) {
        this.managingScopeId = managingScopeId;
    }

    public Long getWorkPlaceId() {
        return workPlaceId;
    }

    public void setWorkPlaceId(Long workPlaceId) {
        this.workPlaceId = workPlaceId;
    }

    public Date getEmpStartDate() {
        return empStartDate;
    }

    public void setEmpStartDate(Date empStartDate) {
        this.empStartDate = empStartDate;
    }

    public void setEmpEndDate(Date empEndDate) {
        this.empEndDate = empEndDate;
    }

    public Long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public void setEmpPosOrgRelId(Long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }

    public Long getAgreedLocation() {
        return agreedLocation;
    }

    public void setAgreedLocation(Long agreedLocation) {
        this.agreedLocation = agreedLocation;
    }
}
