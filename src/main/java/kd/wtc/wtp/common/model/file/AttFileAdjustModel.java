/*
 * Bean pairing one attendance file version, named by versionId and boId, with time-sequenced
 * versions of the company, admin org, position and job tied to it. Each of the four is a TimeSeqBo
 * typed to its own entity, so the compiler stops a Company sequence from going into the admin org
 * slot. Both ids are boxed Longs and stay null until set.
 */
package kd.wtc.wtp.common.model.file;

import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

/**
 * 档案版本调整：档案版本及其公司、部门、岗位、职务的时序版本.
 */
public class AttFileAdjustModel {

    /**
     * Boxed, so unboxing it before it is set throws NullPointerException.
     */
    private Long versionId;

    private Long boId;

    /**
     * Null until set; a caller may fill only some of the four sequences.
     */
    private TimeSeqBo<Company> companyModel;

    private TimeSeqBo<AdminOrg> adminOrgModel;

    private TimeSeqBo<Position> positionModel;

    private TimeSeqBo<Job> jobModel;

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public TimeSeqBo<Company> getCompanyModel() {
        return companyModel;
    }

    public void setCompanyModel(TimeSeqBo<Company> companyModel) {
        this.companyModel = companyModel;
    }

    public TimeSeqBo<AdminOrg> getAdminOrgModel() {
        return adminOrgModel;
    }

    public void setAdminOrgModel(TimeSeqBo<AdminOrg> adminOrgModel) {
        this.adminOrgModel = adminOrgModel;
    }

    public TimeSeqBo<Position> getPositionModel() {
        return positionModel;
    }

    public void setPositionModel(TimeSeqBo<Position> positionModel) {
        this.positionModel = positionModel;
    }

    public TimeSeqBo<Job> getJobModel() {
        return jobModel;
    }

    public void setJobModel(TimeSeqBo<Job> jobModel) {
        this.jobModel = jobModel;
    }
}
