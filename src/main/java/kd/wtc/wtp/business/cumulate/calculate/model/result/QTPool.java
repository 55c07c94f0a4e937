package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.List;

import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/** The quota line details of one attendance file (and quota type, where loaded by one). */
public class QTPool {
    private long attFileBoId;
    private long qtTypeId;
    private List<QTLineDetail> lineDetailList;

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public List<QTLineDetail> getLineDetailList() {
        return lineDetailList;
    }

    public void setLineDetailList(List<QTLineDetail> lineDetailList) {
        this.lineDetailList = lineDetailList;
    }
}
