/*
 * Adjustment strategy for the wtte_exrecord entity: it names that entity's version-reference
 * fields and uses the shift date to pick the valid version.
 */
package kd.wtc.wtp.business.attfile.adjust;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExRecordAdjustUpdateService extends AbstractAttFileAdjustUpdateStrategy{

    /**
     * Lists exactly the six fields the getters return, which adjustUpdate reads from each loaded
     * record.
     */
    private static final String selectProperties = "attfilevid,companyvid,adminorgvid,positionvid,jobvid,shiftdate";

    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_exrecord");

    private static class SingletonInstance{
        private static final ExRecordAdjustUpdateService singleton = new ExRecordAdjustUpdateService();
    }

    public static ExRecordAdjustUpdateService getInstance(){
        return SingletonInstance.singleton;
    }

    @Override
    public String getSelectProperties() {
        return selectProperties;
    }

    @Override
    public String getAttFileVidNumber() {
        return "attfilevid";
    }

    @Override
    public String getCompanyVidNumber() {
        return "companyvid";
    }

    @Override
    public String getDepartmentVidNumber() {
        return "adminorgvid";
    }

    @Override
    public String getPositionVidNumber() {
        return "positionvid";
    }

    @Override
    public String getJobVidNumber() {
        return "jobvid";
    }

    @Override
    public String getOwnDateNumber() {
        return "shiftdate";
    }

    @Override
    public QFilter[] getQFilters(List<Long> attFileVidList, List<Long> attFileBidList) {
        // Both conditions apply together, so a record must match a requested file version and a
        // requested file BoId.
        return new QFilter[]{new QFilter(getAttFileVidNumber(),"in",attFileVidList),
                new QFilter("attfileid","in",attFileBidList)};
    }

    @Override
    public HRBaseServiceHelper getServiceHelper() {
        return serviceHelper;
    }

}
