/* Stand-in for the HR platform's version-revision result. */
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisVersionReviseResultBo {
    private final HisVersionReviseReturnDataBo returnDataBo;

    public HisVersionReviseResultBo(HisVersionReviseReturnDataBo returnDataBo) {
        this.returnDataBo = returnDataBo;
    }

    public HisVersionReviseReturnDataBo getReturnDataBo() {
        return returnDataBo;
    }
}
