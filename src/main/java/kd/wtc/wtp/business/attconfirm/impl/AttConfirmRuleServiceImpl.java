/*
 * Turns attendance confirmation rules, looked up by their number, into operation parameters for
 * confirmation records, and separately picks recent workday roster dates per attendance file. Both
 * rule paths first resolve the rule's applicability scope to attendance person ids through the
 * person filter service. They then split the work into batches whose size comes from one shared
 * system parameter. Generation builds at most one ADD operation per batch, whose model carries
 * either the rule's day settings or its period settings plus the persons' attendance periods. Push
 * maps the persons to attendance file business ids and, per batch, queries confirmation records in
 * generated or sent status created within the push range, returning PUSH operations with the
 * rule's message settings. Results of both paths are stamped with the schedule task source and the
 * rule id before they are returned.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.personfilter.PersonFilterServiceImpl;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtp.business.attconfirm.AttConfirmRuleService;
import kd.wtc.wtp.common.enums.attconfirm.AttConDayTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordOverHandleTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmScopeEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordGenModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtp.common.model.attconfirm.MsgPushModel;

/**
 * description: 考勤确认规则业务
 *
 */
public class AttConfirmRuleServiceImpl implements AttConfirmRuleService {

    private static final Log LOG = LogFactory.getLog(AttConfirmRuleServiceImpl.class);

    public static final String SPLIT_LINE = "-";

    /**
     * Looks the implementation up through WTCAppContextHelper.getBean and casts it, so callers use
     * the instance held by the application context instead of constructing one.
     */
    public static AttConfirmRuleServiceImpl getInstance() {
        return (AttConfirmRuleServiceImpl) WTCAppContextHelper.getBean(AttConfirmRuleServiceImpl.class);
    }

    /**
     * 考勤人员帮助类
     */
    private static HRBaseServiceHelper ATT_PERSON_HELPER = new HRBaseServiceHelper("wtp_attendperson");
    /**
     * 考勤确认生成规则helper
     **/
    private static HRBaseServiceHelper ATT_CONFIRM_GEN_RULE_HELPER = new HRBaseServiceHelper("wtp_attconfirmgenrule");

    /**
     * 考勤确认推送规则helper
     **/
    private static HRBaseServiceHelper ATT_CONFIRM_PUSH_RULE_HELPER = new HRBaseServiceHelper("wtp_attconfirmpushrule");

    /**
     * 考勤确认生成规则
     */
    @Override
    public List<AttConfirmRecordOpParam> attConfirmGen(String fNumber, AttConRecordTypeEnum attConRecordTypeEnum) {
        // This list is mutable and is returned as is when no rule matches the number; the later
        // empty cases return the immutable Collections.emptyList instead.
        List<AttConfirmRecordOpParam> attConfirmRecordOpParamList = new ArrayList<>();
        QFilter[] filter = {new QFilter("number", "=", fNumber)};
        DynamicObject dy = ATT_CONFIRM_GEN_RULE_HELPER.loadDynamicObject(filter);
        if (dy == null) {
            return attConfirmRecordOpParamList;
        }
        Long ruleId = dy.getLong("id");
        // Scope resolution yields attendance person ids, not file ids; they drive the batching and
        // end up as each batch model's person set.
        Set<Long> attPersonIdSet = handleScope(ruleId, "wtp_attconfirmgenrule");

        if (WTCCollections.isEmpty(attPersonIdSet)) {
            LOG.info("attConfirmGen match attPersonIdSet size = 0");
            return Collections.emptyList();
        }

        // Batch size comes from a system parameter with default 1000. With 2,500 persons and the
        // default, Lists.partition yields batches of 1000, 1000 and 500, hence three entries in
        // the result list.
        int batchSize = WTCAppContextHelper.getSysParams().getIntValue("kd.wtc.wtp.attConfirm.batchSize", 1000);

        List<List<Long>> batchList = Lists.partition(new ArrayList<>(attPersonIdSet), batchSize);

        for (List<Long> idLists : batchList) {
            // The two type checks exclude each other, so each batch adds exactly one entry for
            // BY_DATE or BY_PERIOD and none for any other type; the index loop below relies on
            // entry i belonging to batch i.
            if (AttConRecordTypeEnum.BY_DATE == attConRecordTypeEnum) {
                //本日逻辑
                attConfirmRecordOpParamList.add(genByType(dy, "day", new HashSet<>(idLists)));
            }
            if (AttConRecordTypeEnum.BY_PERIOD == attConRecordTypeEnum) {
                //本期逻辑
                attConfirmRecordOpParamList.add(genByType(dy, "period", new HashSet<>(idLists)));
            }
        }

        LOG.info("attConfirmGen ruleId : {} ", ruleId);

        // Only reached empty when the type is neither BY_DATE nor BY_PERIOD, since the person set
        // was non-empty and every batch otherwise added an entry.
        if (CollectionUtils.isEmpty(attConfirmRecordOpParamList)) {
            return attConfirmRecordOpParamList;
        }

        for (int i = 0; i < attConfirmRecordOpParamList.size(); i++) {
            AttConfirmRecordOpParam attConfirmRecordOpParam = attConfirmRecordOpParamList.get(i);
            // An entry is null when genByType found the rule's day or period switch off; such
            // entries are skipped here and stay null in the returned list.
            if (attConfirmRecordOpParam != null) {
                AttConfirmRecordGenModel attConfirmRecordGenModel = attConfirmRecordOpParam.getAttConfirmRecordGenModel();
                // Each batch's model gets only the ids of its own batch.
                attConfirmRecordGenModel.setPersonIdSet(new HashSet<>(batchList.get(i)));
                // Source and rule id are stamped only here, because genByType and the init methods
                // read the rule's settings but never set these two values.
                attConfirmRecordGenModel.setGenSource(AttConRecordDataSourceEnum.SCHEDULE_TASK);
                attConfirmRecordGenModel.setGenRuleId(ruleId);
            }
        }
        return attConfirmRecordOpParamList;
    }


    /**
     * Runs attConfirmGen for each rule number and keys its batches by that number. Numbers with no
     * rule, no matching persons or an unsupported type are left out of the map, and an empty input
     * gives an empty map.
     */
    @Override
    public Map<String, List<AttConfirmRecordOpParam>> attConfirmGenerateRule(List<String> fNumberList, AttConRecordTypeEnum attConRecordTypeEnum) {
        if (CollectionUtils.isEmpty(fNumberList)) {
            return Maps.newHashMapWithExpectedSize(16);
        }

        Map<String, List<AttConfirmRecordOpParam>> resMap = Maps.newHashMapWithExpectedSize(fNumberList.size());
        for (String number : fNumberList) {
            List<AttConfirmRecordOpParam> attConfirmGenList = attConfirmGen(number, attConRecordTypeEnum);
            if (CollectionUtils.isEmpty(attConfirmGenList)) {
                continue;
            }
            resMap.put(number, attConfirmGenList);
        }
        return resMap;
    }

    /**
     * Unlike the generate variant, flattens the batches of every rule into one list; the rule a
     * record came from stays readable through the push rule id stamped on its record models.
     */
    @Override
    public List<AttConfirmRecordOpParam> attConfirmPushRule(List<String> fNumberList, AttConRecordTypeEnum attConRecordTypeEnum) {
        List<AttConfirmRecordOpParam> resList = new ArrayList<>();
        for (String number : fNumberList) {
            List<AttConfirmRecordOpParam> attConfirmRecordOpParams = attConfirmPush(number, attConRecordTypeEnum);
            if (WTCCollections.isNotEmpty(attConfirmRecordOpParams)) {
                resList.addAll(attConfirmRecordOpParams);
            }
        }
        return resList;
    }

    /**
     * 考勤确认推送规则
     */
    @Override
    public List<AttConfirmRecordOpParam> attConfirmPush(String fNumber, AttConRecordTypeEnum attConRecordTypeEnum) {
        QFilter[] filter = {new QFilter("number", "=", fNumber)};
        DynamicObject dy = ATT_CONFIRM_PUSH_RULE_HELPER.loadDynamicObject(filter);
        if (null == dy) {
            return Collections.emptyList();
        }
        Long ruleId = dy.getLong("id");
        LOG.info("attConfirmPush ruleId : {} ", ruleId);

        //适用范围判断
        Set<Long> attPersonIdSet = handleScope(ruleId, "wtp_attconfirmpushrule");
        if (WTCCollections.isEmpty(attPersonIdSet)) {
            LOG.info("attConfirmPush match attPersonIdSet size = 0");
            return Collections.emptyList();
        }

        List<AttConfirmRecordOpParam> result = Lists.newArrayListWithExpectedSize(10);

        // Push works on file business ids: the scoped person ids are turned into the boid of each
        // attendance file returned for them. These ids, not person ids, are batched and used to
        // find confirmation records.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setProperties("boid");
        attFileQueryParam.setAttPersonSetIds(attPersonIdSet);
        Set<Long> fileBoIdSet = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream().map(d -> d.getLong("boid")).collect(Collectors.toSet());

        int batchSize = WTCAppContextHelper.getSysParams().getIntValue("kd.wtc.wtp.attConfirm.batchSize", 1000);

        List<List<Long>> batchList = Lists.partition(new ArrayList<>(fileBoIdSet), batchSize);

        for (List<Long> ids : batchList) {
            // A null type runs both the day pass and the period pass for each batch, giving up to
            // two operations per batch. The period pass reads openbyperiod and the pr-suffixed
            // range and message fields.
            if (AttConRecordTypeEnum.BY_DATE == attConRecordTypeEnum || attConRecordTypeEnum == null) {
                //本日逻辑
                AttConfirmRecordOpParam rsp = new AttConfirmRecordOpParam();
                genConfirmPushRecordByType(rsp, dy, new HashSet<>(ids), "openbyday", "pushrange", "msgschme.id", "msgtemplate.id", "msgtemplate.msgtemplate", "msgtemplate.msgchannel");
                // Batches whose query found no records are dropped, so the result may hold fewer
                // entries than batches, or none.
                if (WTCCollections.isNotEmpty(rsp.getAttConfirmRecordModelList())) {
                    result.add(rsp);
                }
            }
            if (AttConRecordTypeEnum.BY_PERIOD == attConRecordTypeEnum || attConRecordTypeEnum == null) {
                //本期逻辑
                AttConfirmRecordOpParam rsp = new AttConfirmRecordOpParam();
                genConfirmPushRecordByType(rsp, dy, new HashSet<>(ids), "openbyperiod", "pushrangepr", "msgschmepr.id", "msgtemplatepr.id", "msgtemplatepr.msgtemplate", "msgtemplatepr.msgchannel");
                if (WTCCollections.isNotEmpty(rsp.getAttConfirmRecordModelList())) {
                    result.add(rsp);
                }
            }
        }

        // Every record model across all kept batches gets the schedule task source and this push
        // rule's id before returning.
        result.stream().map(AttConfirmRecordOpParam::getAttConfirmRecordModelList).filter(WTCCollections::isNotEmpty).flatMap(Collection::stream).forEach(attConfirmRecordModel -> {
            attConfirmRecordModel.setPushDataSource(AttConRecordDataSourceEnum.SCHEDULE_TASK);
            attConfirmRecordModel.setPushRuleId(ruleId);
        });

        return result;
    }

    /**
     * Fills rsp in place only when the switch field named by openPam is on; otherwise rsp gets no
     * operation, message or records. The other arguments are field names on the rule object, so
     * one method serves both the day and the period settings.
     */
    private void genConfirmPushRecordByType(AttConfirmRecordOpParam rsp, DynamicObject dy, Set<Long> boIds, String openPam, String pushRangePam, String msgSchmeIdPam, String msgTemplateIdPam, String msgcontentPam, String msgchannelPam) {
        if (dy.getBoolean(openPam)) {
            //设置通用信息
            rsp.setOp(AttConfirmRecordOpEnum.PUSH);
            // pushRange counts days back from today's midnight. With pushRange 3 and a run at
            // 10:30 on the 15th, createtime must lie between the 12th at 00:00 and the 15th at
            // 10:30; with 0, only records created since today's midnight qualify.
            int pushRange = dy.getInt(pushRangePam);
            Date nowDate = new Date();
            QFilter qFilter = new QFilter("createtime", "<=", nowDate);
            Date nowZeroDate = WTCDateUtils.getZeroDate(nowDate);

            if (pushRange == 0) {
                qFilter.and(new QFilter("createtime", ">=", nowZeroDate));
            } else {
                Date startDate = WTCDateUtils.addDays(nowZeroDate, -pushRange);
                qFilter.and(new QFilter("createtime", ">=", startDate));
            }

            // Scene and template ids are read through the referenced objects' id fields, while
            // content and channel come from fields of the referenced template.
            long msgSchId = dy.getLong(msgSchmeIdPam);
            long msgTemplateId = dy.getLong(msgTemplateIdPam);

            MsgPushModel msgPushModel = new MsgPushModel();
            msgPushModel.setMsgScene(msgSchId);
            msgPushModel.setMsgTemplate(msgTemplateId);

            ILocaleString msgContent = dy.getLocaleString(msgcontentPam);
            msgPushModel.setMsgContent(msgContent);
            String msgChannel = dy.getString(msgchannelPam);
            msgPushModel.setMsgChannel(msgChannel);
            rsp.setMsgPushModel(msgPushModel);

            //设置查询条件
            AttConfirmRecordQueryParam queryPam = new AttConfirmRecordQueryParam();
            queryPam.setAttFileBoIdSet(boIds);
            // Only records still in generated or sent status are selected; records in any other
            // status are not pushed.
            Set<AttConRecordStatusEnum> status = new HashSet<>();
            status.add(AttConRecordStatusEnum.GEN);
            status.add(AttConRecordStatusEnum.SEND);
            queryPam.setStatus(status);
            queryPam.setCustomQFilter(qFilter);
            // The record type follows the switch field name; any other openPam value leaves the
            // query type unset.
            switch (openPam) {
                case "openbyday":
                    queryPam.setType(AttConRecordTypeEnum.BY_DATE);
                    break;
                case "openbyperiod":
                    queryPam.setType(AttConRecordTypeEnum.BY_PERIOD);
                    break;
                default:
                    break;
            }

            // Records are fetched per batch of file business ids, combined with the status, type
            // and createtime filters set above.
            List<AttConfirmRecordModel> attConfirmRecordModelList = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(queryPam);
            rsp.setAttConfirmRecordModelList(attConfirmRecordModelList);
        }
    }

    /**
     * Resolves a rule's applicability scope. Every attendance person id is passed with the rule id
     * and entity name to the person filter service, and the matched person and file ids become the
     * persons of the matching attendance files.
     */
    private Set<Long> handleScope(Long ruleId, String metaEntity) {
        // An empty filter array selects all rows of wtp_attendperson, so the candidate set handed
        // to the filter service is the whole person table.
        QFilter[] qFilter = new QFilter[]{};
        DynamicObject query[] = ATT_PERSON_HELPER.query("id", qFilter);
        Set<Long> personSetIds = Arrays.stream(query).mapToLong(personDy -> WTCDynamicObjectUtils.getBaseDataId(personDy,
                "id")).boxed().collect(Collectors.toSet());

        StopWatch stopWatch = StopWatch.createStarted();
        // The returned map is expected to hold sets of Long ids under the keys attperson and
        // attfile.
        Map<String, Object> infoMap = PersonFilterServiceImpl.getInstance().getFilterInfo(ruleId, metaEntity, personSetIds);
        Set<Long> attPersonIdSet = (Set<Long>) infoMap.get("attperson");
        Set<Long> attFileVIdSet = (Set<Long>) infoMap.get("attfile");
        stopWatch.stop();
        LOG.info(" handleScope PersonFilterServiceImpl getFilterInfo metaEntity:{} cost: {} ", metaEntity, stopWatch.getTime());
        // Neither set matched, so no files are queried and an empty mutable set is returned.
        if (CollectionUtils.isEmpty(attPersonIdSet) && CollectionUtils.isEmpty(attFileVIdSet)) {
            return new HashSet<>();
        }
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties("id,boid,attperson.id");

        // Each non-empty set narrows the file query, person ids through the person set and file
        // ids through an id-in filter; when both are present, both are passed on.
        if (!CollectionUtils.isEmpty(attPersonIdSet)) {
            attFileQueryParam.setPersonSetIds(attPersonIdSet);
        }
        if (!CollectionUtils.isEmpty(attFileVIdSet)) {
            attFileQueryParam.setqFilter(new QFilter("id", "in", attFileVIdSet));
        }
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // The result is the distinct attendance person ids of the returned files, which both
        // callers then batch on.
        return attFiles.stream().map(dynamicObject -> dynamicObject.getLong("attperson.id")).collect(Collectors.toSet());
    }

    /**
     * 根据类型生成
     */
    private AttConfirmRecordOpParam genByType(DynamicObject dy, String type, Set<Long> attPersonIdSet) {
        // type is day or period; any other value, or a rule with that switch off, gives a null
        // model and so a null operation. Day models carry no persons at this point; attConfirmGen
        // adds them afterwards.
        AttConfirmRecordGenModel attConfirmRecordGenModel = null;
        AttConfirmRecordOpParam attConfirmRecordOpParam = null;
        switch (type) {
            case "day":
                attConfirmRecordGenModel = initRuleDataFromAcByDay(dy);
                break;
            case "period":
                attConfirmRecordGenModel = initRuleDataFromAcByPeriod(dy, attPersonIdSet);
                break;
            default:
                break;
        }
        if (null != attConfirmRecordGenModel) {
            attConfirmRecordOpParam = new AttConfirmRecordOpParam();
            // Generation always uses ADD, whereas the push path uses PUSH.
            attConfirmRecordOpParam.setOp(AttConfirmRecordOpEnum.ADD);
            attConfirmRecordOpParam.setAttConfirmRecordGenModel(attConfirmRecordGenModel);
        }
        return attConfirmRecordOpParam;
    }


    /**
     * 按期生成信息初始化
     */
    private AttConfirmRecordGenModel initRuleDataFromAcByPeriod(DynamicObject dy, Set<Long> attPersonIdSet) {
        // The model is created before the checks but discarded when the rule is missing or the
        // period switch is off.
        AttConfirmRecordGenModel attConfirmRecordGenModel = new AttConfirmRecordGenModel();
        if (null == dy) {
            LOG.warn("kd.wtc.wtp.business.attconfirm.impl.AttConfirmRuleServiceImpl.initRuleDataFromAcByPeriod error ");
            return null;
        }
        if (!dy.getBoolean("openbyperiod")) {
            //未开启按期，不做处理
            return null;
        }
        //生成周期 tuple
        Date startDate = handleGenScopeByPeriod(dy, "startmonth", "startdays");
        Date endDate = handleGenScopeByPeriod(dy, "endmonth", "enddays");
        // The generation period is set only when both ends resolved. A month code other than last
        // or current month, or a parse failure, leaves it unset, while the period query below
        // still runs with the null bound.
        if (null != startDate && null != endDate) {
            Tuple<Date, Date> genScope = new Tuple(startDate, endDate);
            attConfirmRecordGenModel.setGenScopePeriod(genScope);
        }
        //确认范围处理 tuple
        Integer acByPeriod = dy.getInt("acbyperiod");
        // The confirm scope counts acbyperiod in days; the unit is fixed to DAY rather than read
        // from the rule.
        Tuple<Integer, AttConDayTypeEnum> confirmScope = new Tuple(acByPeriod, AttConDayTypeEnum.DAY);
        attConfirmRecordGenModel.setConfirmScope(confirmScope);
        //type
        attConfirmRecordGenModel.setType(AttConRecordTypeEnum.BY_PERIOD);
        //过期是否处理
        String overDueFex2 = dy.getString("overbypr");
        // The overbypr code picks the overdue handling type; the day variant reads overbyday
        // instead.
        AttConRecordOverHandleTypeEnum enumByCode = AttConRecordOverHandleTypeEnum.getEnumByCode(overDueFex2);
        attConfirmRecordGenModel.setOverHandleType(enumByCode);
        attConfirmRecordGenModel.setZeroItemNoGen(dy.getBoolean("nogenpr"));
        attConfirmRecordGenModel.setConfirmLock(dy.getBoolean("showconfirmpr"));
        attConfirmRecordGenModel.setShowLast(dy.getBoolean("showlastbypr"));

        //current period data
        PerAttPeriodQueryParam param = new PerAttPeriodQueryParam();
        // Periods are queried only for this batch's persons, between the resolved start and end
        // dates.
        param.setProperties("id, attfileid, attfilevid, startdate, enddate,attperson,periodentry.begindate,periodentry.enddate");
        param.setAttPersonIdSet(attPersonIdSet);
        param.setStartDate(startDate);
        param.setEndDate(endDate);
        List<DynamicObject> perAttPeriodDy = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodDy(param);
        Set<PerAttPeriod> perAttPeriodSets = new HashSet<>(16);
        if (WTCCollections.isNotEmpty(perAttPeriodDy)) {
            for (DynamicObject periodDy : perAttPeriodDy) {
                PerAttPeriod perAttPeriod = new PerAttPeriod();
                perAttPeriod.setPrimaryId(periodDy.getLong("id"));
                // The version id column attfilevid feeds fileId, while attfileid feeds fileBoId.
                perAttPeriod.setFileId(periodDy.getLong("attfilevid"));
                perAttPeriod.setFileBoId(periodDy.getLong("attfileid"));
                perAttPeriod.setPerAttBeginDate(periodDy.getDate("startdate"));
                perAttPeriod.setPerAttEndDate(periodDy.getDate("enddate"));
                perAttPeriod.setAttPeriodStartDate(periodDy.getDate("periodentry.begindate"));
                perAttPeriod.setAttPeriodEndDate(periodDy.getDate("periodentry.enddate"));
                perAttPeriod.setPersonId(periodDy.getLong("attperson"));
                perAttPeriodSets.add(perAttPeriod);
            }
        }
        // The set is assigned even when no periods matched, so the model then holds an empty set.
        attConfirmRecordGenModel.setPerAttPeriodSet(perAttPeriodSets);
        return attConfirmRecordGenModel;
    }

    /**
     * 处理按期模板上的月份设置情况
     */
    public Date handleGenScopeByPeriod(DynamicObject dy, String mouth, String days) {
        // Maps the month setting to a month offset for obtScopeDate: last month gives -1 and
        // current month gives 0; any other code returns null.
        String startMouth = dy.getString(mouth);
        Date mouthDate = null;
        if (AttConfirmScopeEnum.LAST_MOUTH.getCode().equals(startMouth)) {
            //上月处理
            mouthDate = obtScopeDate(dy, days, -1);
        } else if (AttConfirmScopeEnum.CURRENT_MOUTH.getCode().equals(startMouth)) {
            //本月处理
            mouthDate = obtScopeDate(dy, days, 0);
        }
        return mouthDate;
    }

    /**
     * 获得月份
     *
     * @param custom 当前月或者上月
     */
    private Date obtScopeDate(DynamicObject dy, String days, Integer custom) {
        // Builds year-month-day text from today's year and month and the day number in the days
        // field, parses it with yyyy-MM-dd and passes it with custom to getCustomMouth. For
        // example, month 5 and a days value of 10 give the text year-5-10.
        Integer nowYear = WTCDateUtils.getNowYear();
        Integer nowMouth = WTCDateUtils.getNowMonth();
        //月中的日
        Integer startDays = dy.getInt(days);
        String dateStr = nowYear + "-" + nowMouth + "-" + startDays;
        try {
            Date parseDate = WTCDateUtils.parseDate(dateStr, "yyyy-MM-dd");
            Date startMouthDate = WTCDateUtils.getCustomMouth(parseDate, custom);
            return startMouthDate;
        } catch (ParseException e) {
            LOG.warn("initRuleDataFromAcByPeriod parseDate error ", e);
            return null;
        }
    }

    /**
     * 初始化按日生成数据
     */
    private AttConfirmRecordGenModel initRuleDataFromAcByDay(DynamicObject dy) {
        if (null == dy) {
            LOG.warn("kd.wtc.wtp.business.attconfirm.impl.AttConfirmRuleServiceImpl.initRuleDataFromAcByDay error ");
            return null;
        }
        AttConfirmRecordGenModel attConfirmRecordGenModel = new AttConfirmRecordGenModel();
        if (!dy.getBoolean("openbyday")) {
            //未开启按日，不做处理
            return null;
        }

        //生成范围

        Integer generateScopeByDay = dy.getInt("genscopebyday");
        // genscopebyday holds the amount and scopeunit the unit code, kept together as one tuple;
        // the confirm scope below instead fixes its unit to DAY.
        String scopeUnit = dy.getString("scopeunit");
        AttConDayTypeEnum dayTypeEnum = AttConDayTypeEnum.getEnumByCode(scopeUnit);
        Tuple<Integer, AttConDayTypeEnum> genScope = new Tuple(generateScopeByDay, dayTypeEnum);
        attConfirmRecordGenModel.setGenScope(genScope);

        //确认范围处理
        Integer acByDayInteger = dy.getInt("acbyday");
        Tuple<Integer, AttConDayTypeEnum> confirmScope = new Tuple(acByDayInteger, AttConDayTypeEnum.DAY);
        attConfirmRecordGenModel.setConfirmScope(confirmScope);

        //type
        attConfirmRecordGenModel.setType(AttConRecordTypeEnum.BY_DATE);
        //过期是否处理
        String overdueFex1 = dy.getString("overbyday");
        // The overbyday code picks the overdue handling type for day records.
        AttConRecordOverHandleTypeEnum enumByCode = AttConRecordOverHandleTypeEnum.getEnumByCode(overdueFex1);
        attConfirmRecordGenModel.setOverHandleType(enumByCode);

        //归零生成
        attConfirmRecordGenModel.setZeroItemNoGen(dy.getBoolean("nogen"));

        //明细锁定
        attConfirmRecordGenModel.setConfirmLock(dy.getBoolean("showconfirm"));
        // The day variant reads nogen, showconfirm and showlast, while the period init reads the
        // pr-suffixed counterparts.
        attConfirmRecordGenModel.setShowLast(dy.getBoolean("showlast"));
        //数据源
        attConfirmRecordGenModel.setDataScope(new ArrayList<>());
        // The data scope starts as an empty list; nothing in this class fills it.
        return attConfirmRecordGenModel;
    }

    /**
     * 按天比较两个日期 <0 date < anotherDate  =0 一致  >0 date > anotherDate
     */
    private int compareDate(Date date, Date anotherDate) {
        // Both dates are truncated to midnight first, so time of day is ignored: the 15th at 08:00
        // against the 15th at 23:00 gives 0.
        return WTCDateUtils.getZeroDate(date).compareTo(WTCDateUtils.getZeroDate(anotherDate));
    }

    /**
     * 查询考勤确认（按日）排班的日期
     */
    public Map<Long, List<Date>> queryRosterWorkLimitData(Set<Long> fileBoIdSet, int dateLimit) {
        //先通过boid查询出排班数据 1.假期属性类型为工作日;2.结束日期比当天日期小
        //fileBoIdSet 对应的生效中的人员信息
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // Only current attendance files for the given business ids are loaded and keyed by boid,
        // keeping the first when one boid repeats. Their start and end dates bound the roster
        // dates, and their attperson links files of one person.
        attFileQueryParam.setSetBoIds(fileBoIdSet);
        attFileQueryParam.setProperties("boid,startdate,enddate,attperson");
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        Map<Long, DynamicObject> fileBoMap = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream().collect(Collectors.toMap(d -> d.getLong("boid"), Function.identity(), (a, b) -> a));

        String property = "id,attperson,attfilebase,rosterdate,dateproperty,rostertype";
        // Rows without a shift are dropped; the next two filters keep normal rosters on workdays
        // only.
        QFilter filter = new QFilter("shift", "!=", 0L);
        // 排班类型：0：正常排班
        filter.and(new QFilter("rostertype", "=", Character.valueOf('0')));
        //假期属性类型为工作日
        filter.and(new QFilter("dateproperty", "=", Long.valueOf(DateAttribute.WORKDAY.getId())));
        // The query window ends yesterday and spans dateLimit times 10 days. With dateLimit 3, it
        // runs from 29 days before yesterday through yesterday, both truncated to midnight, which
        // is 30 days.
        Date endQueryDate = WTCDateUtils.addDays(new Date(), -1);
        Date startQueryDate = WTCDateUtils.addDays(endQueryDate, -dateLimit * 10 + 1);
        DynamicObject[] personRosterDyArr = WTCRosterService.getPersonRosterWithFilter(property, fileBoIdSet, WTCDateUtils.getZeroDate(startQueryDate), WTCDateUtils.getZeroDate(endQueryDate), filter);
        // Rows are grouped by attfilebase, the file business id, so each result entry belongs to
        // one file.
        Map<Long, List<DynamicObject>> personRosterMap = Arrays.stream(personRosterDyArr).collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("attfilebase")));

        Map<Long, List<Date>> result = Maps.newHashMapWithExpectedSize(fileBoIdSet.size());
        //记录人员已生成数据数量
        Map<Long, Integer> personLimitMap = Maps.newHashMapWithExpectedSize(fileBoIdSet.size());
        // Iteration follows the grouping map's order, which decides which of a person's files uses
        // the shared limit first.
        for (Map.Entry<Long, List<DynamicObject>> entries : personRosterMap.entrySet()) {
            int effectDateLimit = dateLimit;
            Long fileBoId = entries.getKey();
            DynamicObject fileBo = fileBoMap.get(fileBoId);
            List<DynamicObject> value = entries.getValue();
            // Files without a current attendance file record, or without roster rows, get no
            // result entry.
            if (fileBo == null || WTCCollections.isEmpty(value)) {
                continue;
            }
            // The limit is counted per person, not per file, through personLimitMap keyed by this
            // id.
            long attPersonId = fileBo.getLong("attperson");
            //表示该人员工作日排班数据
            List<Date> resultValue = Lists.newArrayListWithExpectedSize(value.size());

            // Dates outside the file's validity range, compared by day, are dropped and the rest
            // are sorted ascending.
            List<DynamicObject> effectDataList = value.stream()
                    //只获取在有效期内数据
                    .filter(d -> compareDate(d.getDate("rosterdate"), fileBo.getDate("startdate")) >= 0 && compareDate(d.getDate("rosterdate"), fileBo.getDate("enddate")) <= 0)
                    //按日期升序排序,按日期先后顺序处理
                    .sorted(Comparator.comparing(d -> d.getDate("rosterdate")))
                    .collect(Collectors.toList());

            Integer existLimit = personLimitMap.get(attPersonId);

            if (existLimit != null) {
                // A later file of the same person only gets the remainder. With dateLimit 5 and 3
                // dates already taken, effectDateLimit is 2; once the person has reached 5 it is
                // 0.
                effectDateLimit = dateLimit - existLimit;
            } else {
                existLimit = 0;
            }

            // Both branches record the person's count. The trimmed branch below uses up the
            // whole limit.
            if (effectDataList.size() < effectDateLimit) {
                //完全生成，那么就生成全部
                for (int i = 0; i < effectDataList.size(); i++) {
                    // Fewer dates than the remaining limit: all are taken in ascending order, and
                    // the person's count grows by their number.
                    this.addResultValue(resultValue, effectDataList, i);
                }
                int i = existLimit + effectDataList.size();
                personLimitMap.put(attPersonId, i);
            } else {
                //数据生成不完全，那么就生成后段数据
                for (int i = effectDataList.size() - 1; i >= effectDataList.size() - effectDateLimit; i--) {
                    // Otherwise the latest effectDateLimit dates are taken walking back from the
                    // end, so this list comes out in descending order. With 4 dates and a limit of
                    // 2, indexes 3 and 2 are added; with a limit of 0 nothing is added and an
                    // empty list is stored.
                    this.addResultValue(resultValue, effectDataList, i);
                }
                personLimitMap.put(attPersonId, dateLimit);
            }
            result.put(fileBoId, resultValue);
        }
        return result;
    }

    /**
     * Appends the rosterdate of the row at index i; the caller's index order fixes the order of
     * the resulting list.
     */
    private void addResultValue(List<Date> resultValue, List<DynamicObject> effectDataList, int i) {
        DynamicObject dynamicObject = effectDataList.get(i);
        Date date = dynamicObject.getDate("rosterdate");
        resultValue.add(date);
    }
}
