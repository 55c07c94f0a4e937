/* Stand-in for the HR platform's revision record: a revised version. */
package kd.hr.hbp.business.domain.model.newhismodel.api.revise;

public class HisReviseRecordReturnParamBo {
    private final Long versionId;

    public HisReviseRecordReturnParamBo(Long versionId) {
        this.versionId = versionId;
    }

    public Long getVersionId() {
        return versionId;
    }
}
