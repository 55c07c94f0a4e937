/*
 * Describes, for the adjust-update strategy it extends, how to read and filter records of the
 * "wtdtd_attrecordbase" entity. It gives the fields to select, the field that holds each version
 * id and the date, and the filters that restrict rows by file version ids and file ids. Callers
 * reach it only through getInstance, and every member is static and constant.
 */
package kd.wtc.wtp.business.attfile.adjust;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RecordDailyAdjustUpdateService extends AbstractAttFileAdjustUpdateStrategy{

    private static final String selectProperties = "attfilevid,companyvid,departmentvid,positionvid,jobvid,owndate";

    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");

    /**
     * Holder class: the JVM initializes it on the first getInstance call, so the single instance
     * is created lazily and only once.
     */
    private static class SingletonInstance {
        private static final RecordDailyAdjustUpdateService singleton = new RecordDailyAdjustUpdateService();
    }

    public static RecordDailyAdjustUpdateService getInstance() {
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
        // The date field here is owndate, where the period strategy uses perperiodenddate.
        return "owndate";
    }

    @Override
    public QFilter[] getQFilters(List<Long> attFileVidList, List<Long> attFileBidList) {
        QFilter[] filters = new QFilter[2];
        // Filter order is fixed: version ids from the first list, then file ids from the second
        // list.
        filters[0] = new QFilter("attfilevid", "in", attFileVidList);
        filters[1] = new QFilter("attfileid", "in", attFileBidList);
        return filters;
    }

    @Override
    public HRBaseServiceHelper getServiceHelper() {
        return serviceHelper;
    }
}
