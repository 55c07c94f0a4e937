/*
 * Follows the same contract as the daily-record strategy but points at the "wtctd_atttotalbase"
 * entity, whose date field is perperiodenddate instead of owndate. The strategy it extends
 * receives these field names, the two-element filter array and the shared service helper. One
 * instance is reached through getInstance, and no member holds mutable state.
 */
package kd.wtc.wtp.business.attfile.adjust;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RecordPeriodAdjustUpdateService extends AbstractAttFileAdjustUpdateStrategy{

    private static final String selectProperties = "attfilevid,companyvid,departmentvid,positionvid,jobvid,perperiodenddate";

    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtctd_atttotalbase");

    /**
     * Lazy holder: the JVM builds the instance once, on first access through getInstance.
     */
    private static class SingletonInstance {
        private static final RecordPeriodAdjustUpdateService singleton = new RecordPeriodAdjustUpdateService();
    }

    public static RecordPeriodAdjustUpdateService getInstance() {
        return SingletonInstance.singleton;
    }

    @Override
    public String getSelectProperties() {
        return selectProperties;
    }

    @Override
    public String getAttFileVidNumber() {
        return "attFileVid";
    }

    @Override
    public String getCompanyVidNumber() {
        return "companyvid";
    }

    @Override
    public String getDepartmentVidNumber() {
        return "departmentvid";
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
        // The period end date plays the role that owndate plays in the daily strategy.
        return "perperiodenddate";
    }

    @Override
    public QFilter[] getQFilters(List<Long> attFileVidList, List<Long> attFileBidList) {
        QFilter[] filters = new QFilter[2];
        filters[0] = new QFilter("attfilevid", "in", attFileVidList);
        filters[1] = new QFilter("attfileid", "in", attFileBidList);
        return filters;
    }

    @Override
    public HRBaseServiceHelper getServiceHelper() {
        return serviceHelper;
    }
}
