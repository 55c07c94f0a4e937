/*
 * Reads attendance confirmation records from the "wtam_attconrecord" entity and turns them into
 * AttConfirmRecordModel objects, and also offers raw queries over that entity and over
 * "wtam_attconpushrecord". Both record queries first turn an AttConfirmRecordQueryParam into one
 * QFilter via getQFilter and stop early when it yields null. The model path loads a fixed property
 * list and maps each row field by field, changing stored codes into enums. A separate method sets
 * the datastatus code on every record matching a caller filter and returns the touched ids.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.attconfirm.IAttConfirmQueryService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordModeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordOverHandleTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

public class AttConfirmQueryServiceImpl implements IAttConfirmQueryService {


    /**
     * One shared helper bound to the confirmation record entity, used by every query and update in
     * this class except the push record query.
     */
    private static final HRBaseServiceHelper queryService = new HRBaseServiceHelper("wtam_attconrecord");

    /**
     * Resolves the instance from the application context, so callers share the managed bean.
     */
    public static AttConfirmQueryServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttConfirmQueryServiceImpl.class);
    }

    @Override
    public List<AttConfirmRecordModel> queryAttConfirmRecordModelList(AttConfirmRecordQueryParam attConfirmRecordQueryParam) {
        // A null filter means the parameter yields no usable condition; this method then returns
        // an immutable empty list, while queryAttConfirmRecordDyList returns null in the same
        // case.
        QFilter qFilter = getQFilter(attConfirmRecordQueryParam);
        if (qFilter == null) {
            return Collections.emptyList();
        }
        // Must include every property the mapping below reads, including attfile.number,
        // attfile.personnum and datastatus, which the raw query further down leaves out.
        String properties = WTCStringUtils.joinStr("id", ",", "attfile", ",",
                "attfileversion.textname", ",", "attfile.personnum",
                ",", "type", ",", "attfileversion", ",", "confirmtime", ",", "attfile.number",
                ",", "revoketime", ",", "overhandletype", ",", "enddate", ",", "startdate",
                ",", "confirmer", ",", "confirmmode", ",", "perattperiod", ",", "confirmlock",
                ",", "receiver", ",", "revoker", ",", "showlast", ",", "confirmendtime",
                ",", "status", ",", "createtime",",","datastatus");
        DynamicObject[] dynamicObjects = queryService.queryOriginalArray(properties, new QFilter[]{qFilter});
        return getAttConfirmRecordModelList(dynamicObjects);

    }

    /**
     * Builds one model per row in array order, presizing the list to the row count; an empty array
     * gives an empty list.
     */
    private List<AttConfirmRecordModel> getAttConfirmRecordModelList(DynamicObject[] dynamicObjects) {
        List<AttConfirmRecordModel> recordModelList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            AttConfirmRecordModel attConfirmRecordModel = new AttConfirmRecordModel();
            attConfirmRecordModel.setId(dynamicObject.getLong("id"));
            // Reference fields are reduced to their base data id instead of being kept as objects.
            attConfirmRecordModel.setAttFile(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "attfile"));
            attConfirmRecordModel.setName(dynamicObject.getString("attfileversion.textname"));
            attConfirmRecordModel.setFileNumber(dynamicObject.getString("attfile.number"));
            attConfirmRecordModel.setPersonNum(dynamicObject.getString("attfile.personnum"));
            attConfirmRecordModel.setAttFileVersion(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "attfileversion"));
            // Stored codes are turned into enums through each enum's lookup by code; the same is
            // done for overhandletype, confirmmode, status and datastatus.
            attConfirmRecordModel.setType(AttConRecordTypeEnum.getEnumByCode(dynamicObject.getString("type")));
            attConfirmRecordModel.setConfirmEndTime(dynamicObject.getDate("confirmendtime"));
            attConfirmRecordModel.setConfirmTime(dynamicObject.getDate("confirmtime"));
            attConfirmRecordModel.setRevokeTime(dynamicObject.getDate("revoketime"));
            attConfirmRecordModel.setOverHandleType(AttConRecordOverHandleTypeEnum.getEnumByCode(dynamicObject.getString("overhandletype")));
            attConfirmRecordModel.setEndDate(dynamicObject.getDate("enddate"));
            attConfirmRecordModel.setStartDate(dynamicObject.getDate("startdate"));
            // Confirmer, period, receiver and revoker are read as plain long ids.
            attConfirmRecordModel.setConFirmer(dynamicObject.getLong("confirmer"));
            attConfirmRecordModel.setConfirmMode(AttConRecordModeEnum.getEnumByCode(dynamicObject.getString("confirmmode")));
            attConfirmRecordModel.setPerAttPeriod(dynamicObject.getLong("perattperiod"));
            attConfirmRecordModel.setConfirmLock(dynamicObject.getBoolean("confirmlock"));
            attConfirmRecordModel.setReceiver(dynamicObject.getLong("receiver"));
            attConfirmRecordModel.setRevoker(dynamicObject.getLong("revoker"));
            attConfirmRecordModel.setShowLast(dynamicObject.getBoolean("showlast"));
            attConfirmRecordModel.setStatus(AttConRecordStatusEnum.getEnumByCode(dynamicObject.getString("status")));
            attConfirmRecordModel.setCreateTime(dynamicObject.getDate("createtime"));
            attConfirmRecordModel.setDataStatus(AttConfirmDataStatusEnum.getDataStatusEnumByCode(dynamicObject.getString("datastatus")));
            recordModelList.add(attConfirmRecordModel);
        }
        return recordModelList;
    }

    @Override
    public DynamicObject[] queryAttConfirmPushRecordList(String properties, QFilter[] qFilter) {
        // A new helper is created per call for the push record entity; the caller supplies both
        // the property list and the filters.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_attconpushrecord");
        return helper.queryOriginalArray(properties, qFilter);
    }

    @Override
    public DynamicObject[] queryAttConfirmRecordDyList(AttConfirmRecordQueryParam attConfirmRecordQueryParam) {
        QFilter qFilter = getQFilter(attConfirmRecordQueryParam);
        if (qFilter == null) {
            // Unlike the model query, a null filter returns null here, so callers must check for
            // it.
            return null;
        }
        // Same fields as the model query minus attfile.number, attfile.personnum and datastatus.
        String properties = WTCStringUtils.joinStr("id", ",", "attfile", ",",
                "attfileversion.textname", ",",
                "type", ",", "attfileversion", ",", "confirmtime", ",",
                "revoketime", ",", "overhandletype", ",", "enddate", ",", "startdate",
                ",", "confirmer", ",", "confirmmode", ",", "perattperiod", ",", "confirmlock",
                ",", "receiver", ",", "revoker", ",", "showlast", ",", "confirmendtime",
                ",", "status", ",", "createtime");
        return queryService.queryOriginalArray(properties, new QFilter[]{qFilter});
    }

    @Override
    public List<Long> updateDataStatusAttConfirmRecord(QFilter cusQFilter, AttConfirmDataStatusEnum attConfirmDataStatusEnum) {
        // Loads only id and datastatus, the two fields needed to set the new status and report the
        // changed ids.
        DynamicObject[] queryData = queryService.query("id,datastatus", new QFilter[]{cusQFilter});
        if (queryData != null && queryData.length > 0) {
            for (DynamicObject queryDatum : queryData) {
                queryDatum.set("datastatus", attConfirmDataStatusEnum.getCode());
            }
            // All matched rows are written in one update call after each has been given the new
            // code.
            queryService.update(queryData);
            // For example, a filter matching records 10 and 11 sets both to the given status and
            // returns [10, 11].
            return Arrays.stream(queryData).map(d -> d.getLong("id")).collect(Collectors.toList());
        }
        // No match returns a new mutable empty list rather than null.
        return new ArrayList<>(0);
    }
}
