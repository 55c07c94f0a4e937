/*
 * Declares the query service for attendance confirm records and gives it shared filter-building
 * logic. getQFilter turns an AttConfirmRecordQueryParam into one QFilter by ANDing a condition for
 * each field that is set. Unless the param asks for non-effective data, it also adds
 * getEffectQFilter's effective-status condition. Implementations supply the list, array and
 * push-record queries and the data-status update.
 */
package kd.wtc.wtp.business.attconfirm;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordOverHandleTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

/**
 * 考勤档案归档记录服务
 **/
public interface IAttConfirmQueryService {

    /**
     * A null param yields null, not an empty filter, so callers must handle that case.
     */
    default QFilter getQFilter(AttConfirmRecordQueryParam attConfirmRecordQueryParam) {
        if (attConfirmRecordQueryParam == null) {
            return null;
        }
        // An always-true base condition gives each optional clause below something to chain and()
        // onto; null values and empty sets add nothing rather than producing an empty "in".
        QFilter qFilter = new QFilter("id", "is not null", null);


        Set<Long> attFileBoIdSet = attConfirmRecordQueryParam.getAttFileBoIdSet();
        if (WTCCollections.isNotEmpty(attFileBoIdSet)) {
            qFilter.and(new QFilter("attfile", "in", attFileBoIdSet));
        }
        // startdate >= start and enddate <= end together keep only records lying wholly inside the
        // range, e.g. a param of day 1 to day 31 excludes a record running from day 25 to day 5 of
        // the next month.
        Date startDate = attConfirmRecordQueryParam.getStartDate();
        if (startDate != null) {
            qFilter.and(new QFilter("startdate", ">=", startDate));
        }
        Date endDate = attConfirmRecordQueryParam.getEndDate();
        if (endDate != null) {
            qFilter.and(new QFilter("enddate", "<=", endDate));
        }
        Set<Long> perAttPeriodIdSet = attConfirmRecordQueryParam.getPerAttPeriodIdSet();
        if (WTCCollections.isNotEmpty(perAttPeriodIdSet)) {
            qFilter.and(new QFilter("perattperiod", "in", perAttPeriodIdSet));
        }
        AttConRecordTypeEnum type = attConfirmRecordQueryParam.getType();
        if (type != null) {
            qFilter.and(new QFilter("type", "=", type.getCode()));
        }

        Set<Long> ids = attConfirmRecordQueryParam.getIds();
        if (WTCCollections.isNotEmpty(ids)) {
            qFilter.and(new QFilter("id", "in", ids));
        }

        Set<AttConRecordStatusEnum> status = attConfirmRecordQueryParam.getStatus();
        if (WTCCollections.isNotEmpty(status)) {
            // Status enums are mapped to their stored string codes, because the column holds
            // codes, not enum names.
            Set<String> statusSet = status.stream().map(AttConRecordStatusEnum::getCode).collect(Collectors.toSet());
            qFilter.and(new QFilter("status", "in", statusSet));
        }

        Set<AttConRecordOverHandleTypeEnum> handleTypeEnumSet = attConfirmRecordQueryParam.getHandleTypeEnumSet();
        if (WTCCollections.isNotEmpty(handleTypeEnumSet)) {
            Set<String> overHandleTypeEnumSet = handleTypeEnumSet.stream().map(AttConRecordOverHandleTypeEnum::getCode).collect(Collectors.toSet());
            qFilter.and(new QFilter("overhandletype", "in", overHandleTypeEnumSet));
        }

        // A caller-supplied filter is ANDed in unchanged, for conditions the param has no field
        // for.
        QFilter customQFilter = attConfirmRecordQueryParam.getCustomQFilter();
        if (customQFilter != null) {
            qFilter.and(customQFilter);
        }

        // By default only effective data is returned; isQueryNotEffect set to true lifts that
        // restriction.
        if (!attConfirmRecordQueryParam.isQueryNotEffect()) {
            QFilter attPeriodQFilter = getEffectQFilter();
            qFilter.and(attPeriodQFilter);
        }

        qFilter.and(new QFilter("datastatus", "!=", ' '));
        return qFilter;
    }

    /**
     * 生效数据的过滤条件
     */
    default QFilter getEffectQFilter() {
        return new QFilter("datastatus", "=", AttConfirmDataStatusEnum.EFFECT.getCode());
    }


    List<AttConfirmRecordModel> queryAttConfirmRecordModelList(AttConfirmRecordQueryParam attConfirmRecordQueryParam);

    DynamicObject[] queryAttConfirmPushRecordList(String formId, QFilter[] qFilters);

    DynamicObject[] queryAttConfirmRecordDyList(AttConfirmRecordQueryParam attConfirmRecordQueryParam);

    List<Long> updateDataStatusAttConfirmRecord(QFilter qFilter, AttConfirmDataStatusEnum attConfirmDataStatusEnum);

}
