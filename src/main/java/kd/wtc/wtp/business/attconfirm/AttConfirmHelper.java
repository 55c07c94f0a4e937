/*
 * Builds, compares and stores attendance confirmation bills, updates confirmation records, and
 * sends notices and form popups for them. genAttConfirmBillHisData splits the records into batches
 * and collects per-file attendance item values from remote scheme services: daily details for date
 * records and period sums for period records. It then turns them into bill objects through
 * transformToAttConfirmBillDy and genLatestConfirmBillDy. When asked to persist,
 * saveAttConfirmBill inserts new bills, and for changed bills it updates them and writes a history
 * copy. The remaining helpers serve form plugins: F7 template filtering, the result popup,
 * message-center notices with a list URL, and a check of the previous record for the same
 * employee.
 */
package kd.wtc.wtp.business.attconfirm;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.common.constants.attconfirm.AttConfirmConstants;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordModeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordGenModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

public class AttConfirmHelper {
    /**
     * Shared logger, used for remote-call failures in the batch lookups and for the file date map
     * built per employee.
     */
    private static final Log LOG = LogFactory.getLog(AttConfirmHelper.class);
    /**
     * Default batch size, used when the system parameter kd.wtc.wtp.attConfirm.batchSize is not
     * set. It caps how many records or file ids go into one query or remote call.
     */
    public static final int BATCH_SIZE_DEFAULT = 1000;

    /**
     * Returns the instance held by the application context rather than a new object.
     * buildAttConfirmPushUrl reaches the instance method getUrl through it.
     */
    public static AttConfirmHelper getInstance() {
        return (AttConfirmHelper) WTCAppContextHelper.getBean(AttConfirmHelper.class);
    }

    /**
     * 提供展示选择人员提示信息操作
     *
     * @param attConfirmRecordOpResult 提示信息模型
     * @param plugin                   插件对象
     * @param view                     视图对象
     */
    public void genShowAttConfirmOpResult(AttConfirmRecordOpResult attConfirmRecordOpResult, IFormPlugin plugin, IFormView view, String entityNumber) {
        // The popup receives the whole result model as a JSON string under the custom parameter
        // AttConfirmRecordOpResult. Its close callback goes back to the given plugin with the
        // action id wtam_attconopresult, so the plugin can tell this popup apart when it closes.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(entityNumber);
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        formShowParameter.setOpenStyle(openStyle);
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "wtam_attconopresult"));
        formShowParameter.setCustomParam("AttConfirmRecordOpResult", JSON.toJSONString(attConfirmRecordOpResult));
        view.showForm(formShowParameter);
    }

    /**
     * 更新考勤记录信息
     *
     * @param recordModelList 考勤记录信息模型集合
     */
    public void updateAttConfirmRecordData(List<AttConfirmRecordModel> recordModelList) {
        // Indexes the models by record id; when two models share an id, the first one wins. The
        // key set then drives a single load of the stored records.
        Map<Long, AttConfirmRecordModel> recordModelMap = recordModelList.stream().collect(Collectors.toMap(AttConfirmRecordModel::getId, recordModel -> recordModel, (a, b) -> a));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_attconrecord");
        DynamicObject[] confirmRecordDys = helper.loadDynamicObjectArray(recordModelMap.keySet().toArray());
        // Each loaded record is patched only with the fields the model actually carries. A zero
        // user id or a null time, mode or status leaves the stored value unchanged, so callers can
        // pass partial models.
        for (DynamicObject confirmRecordDy : confirmRecordDys) {
            long id = confirmRecordDy.getLong("id");
            AttConfirmRecordModel recordModel = recordModelMap.get(id);
            if (recordModel.getRevoker() != 0L) {
                confirmRecordDy.set("revoker", recordModel.getRevoker());
            }
            if (recordModel.getRevokeTime() != null) {
                confirmRecordDy.set("revoketime", recordModel.getRevokeTime());
            }
            if (recordModel.getConFirmer() != 0L) {
                confirmRecordDy.set("confirmer", recordModel.getConFirmer());
            }
            if (recordModel.getConfirmMode() != null) {
                confirmRecordDy.set("confirmmode", recordModel.getConfirmMode().getCode());
            }
            if (recordModel.getConfirmTime() != null) {
                confirmRecordDy.set("confirmtime", recordModel.getConfirmTime());
            }
            if (recordModel.getStatus() != null) {
                confirmRecordDy.set("status", recordModel.getStatus().getCode());
            }
        }
        // All patched records are written back in one update call, after every model has been
        // applied.
        helper.update(confirmRecordDys);
    }

    /**
     * 基于参数初始化生成模型的人员身份集合和人员档案集合
     *
     * @param attConfirmRecordGenModel 生成模型
     * @param personIdSet              人员身份id集合
     * @param fileBoIdSet              档案id集合
     */
    @Deprecated
    public void initAttConfirmRecordGenModelFileIdSet(AttConfirmRecordGenModel attConfirmRecordGenModel, Set<Long> personIdSet, Set<Long> fileBoIdSet) {
        // Fills the generation model in two steps. First it collects the ids of the attendance
        // files visible under the query's default checks, filtered by person and/or file bo ids.
        // Then it sets the file bo ids, either from the caller or from a second query.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // An empty or null person set adds no person filter and leaves the model's person set
        // untouched. The same holds for the file bo id set below.
        if (WTCCollections.isNotEmpty(personIdSet)) {
            attConfirmRecordGenModel.setPersonIdSet(personIdSet);
            attFileQueryParam.setAttPersonSetIds(personIdSet);
        }
        if (WTCCollections.isNotEmpty(fileBoIdSet)) {
            attFileQueryParam.setSetBoIds(fileBoIdSet);
        }
        attFileQueryParam.setProperties("id");
        Set<Long> authFileIdSet = AttFileQueryServiceImpl.getInstance()
                .queryAttFiles(attFileQueryParam)
                .stream()
                .map(d -> d.getLong("id"))
                .collect(Collectors.toSet());
        attConfirmRecordGenModel.setFileAuthIdSet(authFileIdSet);
        // Caller-supplied bo ids are used as they are. Otherwise the same person filter is queried
        // again with the authority check off and only boid selected, so the bo id set can cover
        // files that the first query left out.
        if (WTCCollections.isNotEmpty(fileBoIdSet)) {
            attConfirmRecordGenModel.setFileBoIdSet(fileBoIdSet);
        } else {
            attFileQueryParam.setAuthCheck(Boolean.FALSE);
            attFileQueryParam.setProperties("boid");
            Set<Long> fileBoId = AttFileQueryServiceImpl.getInstance()
                    .queryAttFiles(attFileQueryParam)
                    .stream()
                    .map(d -> d.getLong("boid"))
                    .collect(Collectors.toSet());
            attConfirmRecordGenModel.setFileBoIdSet(fileBoId);
        }
    }

    /**
     * Produces one bill object per confirmation record, in input order, and saves them when
     * isSaveOrm is true. An empty or null list returns a list holding one blank bill instead of an
     * empty list.
     */
    public List<DynamicObject> genAttConfirmBillHisData(List<AttConfirmRecordModel> modelList, boolean isSaveOrm) {
        if (CollectionUtils.isEmpty(modelList)) {
            return Lists.newArrayList(new HRBaseServiceHelper("wtam_attconfirmbill").generateEmptyDynamicObject());
        }
        // Works in batches of the configured size. For example, 2500 models with the default of
        // 1000 give batches of 1000, 1000 and 500, and each batch makes its own service calls and
        // save.
        int batchSize = WTCAppContextHelper.getSysParams().getIntValue("kd.wtc.wtp.attConfirm.batchSize", BATCH_SIZE_DEFAULT);
        List<List<AttConfirmRecordModel>> modelListPartition = Lists.partition(modelList, batchSize);
        List<DynamicObject> resDys = new ArrayList<>();
        for (List<AttConfirmRecordModel> attConfirmRecordModels : modelListPartition) {
            //查询每天的 需要负值数据的考勤档案id和时间
            List<Date> detailDateList = Lists.newArrayListWithExpectedSize(attConfirmRecordModels.size());
            Set<Long> detailFileBoIds = Sets.newHashSetWithExpectedSize(attConfirmRecordModels.size());

            Set<Long> periodFileBoIds = Sets.newHashSetWithExpectedSize(attConfirmRecordModels.size());
            List<Long> perAttPeriodIds = new ArrayList<>(10);
            Date minStartDate = null;
            Date maxEndDate = null;
            // Sorts each record by type. BY_DATE records feed the daily lookup with their file bo
            // id and start date. BY_PERIOD records feed the period lookup with their file bo id
            // and personal period id.
            for (AttConfirmRecordModel recordModel : attConfirmRecordModels) {
                AttConRecordTypeEnum type = recordModel.getType();
                if (AttConRecordTypeEnum.BY_DATE == type) {
                    detailDateList.add(recordModel.getStartDate());
                    detailFileBoIds.add(recordModel.getAttFile());
                } else if (AttConRecordTypeEnum.BY_PERIOD == type) {
                    periodFileBoIds.add(recordModel.getAttFile());
                    perAttPeriodIds.add(recordModel.getPerAttPeriod());

                    //计算周期记录的最小起始时间和最大结束时间
                    Date startDate = recordModel.getStartDate();
                    if (minStartDate == null || minStartDate.compareTo(startDate) > 0) {
                        minStartDate = startDate;
                    }
                    Date endDate = recordModel.getEndDate();
                    if (maxEndDate == null || maxEndDate.compareTo(endDate) < 0) {
                        maxEndDate = endDate;
                    }
                }
            }
            //调用服务，获取每天的 需要负值数据的考勤档案id和时间  Map<考勤档案id,Map<yyy-MM-dd,Map<考勤项目id,考勤项目值>>>
            Map<Long, Map<String, Map<Long, String>>> attItemDetailMap = null;
            // The daily service is called only when the batch holds date records. Otherwise the
            // map stays null, and genLatestConfirmBillDy treats null as no data.
            if (detailDateList.size() > 0) {
                attItemDetailMap = callDetailData(detailFileBoIds, detailDateList);
            }

            Map<Long, Map<String, Map<Long, BigDecimal>>> attItemPeriodMap = null;
            Map<Long, String> perAttPeriodMap = Maps.newHashMapWithExpectedSize(1);
            if (CollectionUtils.isNotEmpty(perAttPeriodIds)) {
                // Period records need their personal periods loaded first. perAttPeriodMap maps
                // each period's primary id to its id string, and those strings are the keys the
                // period sum service uses in its result. The merge function keeps the first entry
                // for a repeated primary id.
                PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
                queryParam.setExtendQFilter(new QFilter("id", "in", perAttPeriodIds));
                List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance()
                        .queryPerAttPeriodEntity(queryParam);
                perAttPeriodMap = perAttPeriodList.stream().collect(
                        Collectors.toMap(PerAttPeriod::getPrimaryId, PerAttPeriod::getId, (a, b) -> a));
                // The period service also needs every version id of each file bo id, which
                // getFileBoToVidMap supplies.
                Map<Long, List<Long>> fileBoToVidMap = getFileBoToVidMap(periodFileBoIds);
                attItemPeriodMap = callPeriodData(periodFileBoIds, fileBoToVidMap, new ArrayList<>(perAttPeriodMap.values()));
            }
            //生成需要存入表记录的数据dy对象集合
            List<DynamicObject> dys = transformToAttConfirmBillDy(attConfirmRecordModels, isSaveOrm, attItemDetailMap, attItemPeriodMap, perAttPeriodMap);
            resDys.addAll(dys);
        }
        return resDys;
    }

    /**
     * Matches each batch of file bo ids to a mobile scheme, then asks for period item sums over
     * the given period id strings. The result is nested as file bo id, then period id string, then
     * attendance item id, then summed value.
     */
    private Map<Long, Map<String, Map<Long, BigDecimal>>> callPeriodData(Set<Long> periodFileBoIds, Map<Long, List<Long>> fileBoToVidMap, List<String> list) {
        int batchSize = WTCAppContextHelper.getSysParams().getIntValue("kd.wtc.wtp.attConfirm.batchSize", BATCH_SIZE_DEFAULT);
        // Each batch holds distinct ids from the set, so putAll merges the batch results without
        // one batch replacing another's file entries.
        List<List<Long>> partition = Lists.partition(new ArrayList<>(periodFileBoIds), batchSize);
        Map<Long, Map<String, Map<Long, BigDecimal>>> attItemPeriodMap = new HashMap<>();
        // A failed batch is logged and rethrown, so no bills are built or saved without its
        // entries.
        partition.forEach(ids -> {
            try {
                // The first call returns a map keyed by file bo id, which is passed as-is to the
                // sum call together with the version map.
                Map<Long, Long> map = (Map<Long, Long>) WTCServiceHelper.invokeBizService("wtc", "wtbs", "IMobileSchemeQueryService"
                        , "batchMatchMobileSchemeByFileBoId", new Object[]{new HashSet<>(ids), "A"});
                attItemPeriodMap.putAll((Map<Long, Map<String, Map<Long, BigDecimal>>>) DispatchServiceHelper.invokeBizService("wtc", "wtbs", "IMobileSchemeQueryService"
                        , "getPerSumAttItems", new Object[]{map, fileBoToVidMap, list, true}));
            } catch (Exception ex) {
                LOG.warn("kd.wtc.wtp.business.attconfirm.AttConfirmHelper.callPeriodData  error ", ex);
                throw new RuntimeException(ex);
            }
        });
        return attItemPeriodMap;
    }

    /**
     * Same batching as callPeriodData, but asks for daily item values. The result is nested as
     * file bo id, then a yyyy-MM-dd date string, then attendance item id, then the value as a
     * string. Every batch is sent the full date list of the outer batch, not only the dates of its
     * own files.
     */
    private Map<Long, Map<String, Map<Long, String>>> callDetailData(Set<Long> detailFileBoIds, List<Date> detailDateList) {
        int batchSize = WTCAppContextHelper.getSysParams().getIntValue("kd.wtc.wtp.attConfirm.batchSize", BATCH_SIZE_DEFAULT);
        List<List<Long>> partition = Lists.partition(new ArrayList<>(detailFileBoIds), batchSize);
        Map<Long, Map<String, Map<Long, String>>> attItemDetailMap = new HashMap<>();
        partition.forEach(ids -> {
            try {
                Map<Long, Long> map = (Map<Long, Long>) WTCServiceHelper.invokeBizService("wtc", "wtbs", "IMobileSchemeQueryService"
                        , "batchMatchMobileSchemeByFileBoId", new Object[]{new HashSet<>(ids), "A"});
                attItemDetailMap.putAll((Map<Long, Map<String, Map<Long, String>>>) WTCServiceHelper.invokeBizService("wtc", "wtbs", "IMobileSchemeQueryService"
                        , "getDailyAttItemsDetail", new Object[]{map, detailDateList, true}));
            } catch (Exception ex) {
                LOG.warn("kd.wtc.wtp.business.attconfirm.AttConfirmHelper.callDetailData  error ", ex);
                throw new RuntimeException(ex);
            }
        });
        return attItemDetailMap;
    }

    /**
     * Queries attendance files by bo id including non-current versions, then groups the version
     * ids by bo id. For example, bo id 10 with versions 101 and 102 gives {10: [101, 102]}. Bo ids
     * that have no files get no entry.
     */
    private Map<Long, List<Long>> getFileBoToVidMap(Set<Long> periodFileBoIds) {
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setSetBoIds(periodFileBoIds);
        queryParam.setBeCurrent(false);
        queryParam.setProperties("id, boid");
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        Map<Long, List<DynamicObject>> fileBoMap = attFileDys.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        Map<Long, List<Long>> fileBoToVidMap = Maps.newHashMapWithExpectedSize(fileBoMap.size());
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : fileBoMap.entrySet()) {
            List<Long> tempList = mapEntry.getValue().stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
            fileBoToVidMap.put(mapEntry.getKey(), tempList);
        }
        return fileBoToVidMap;
    }

    private List<DynamicObject> transformToAttConfirmBillDy(List<AttConfirmRecordModel> modelList, boolean isSaveOrm, Map<Long, Map<String, Map<Long, String>>> attItemDetailMap, Map<Long, Map<String, Map<Long, BigDecimal>>> attItemPeriodMap, Map<Long, String> perAttPeriodMap) {
        // Bills are always built. They are saved through saveAttConfirmBill only when isSaveOrm is
        // true, so callers can also get unsaved objects for preview.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_attconfirmbill");
        List<DynamicObject> dys = genLatestConfirmBillDy(modelList, attItemDetailMap, attItemPeriodMap, perAttPeriodMap, helper);
        if (isSaveOrm) {
            //新增或更新 最新确认清单数据、历史确认清单数据
            saveAttConfirmBill(helper, dys);
        }
        return dys;
    }

    /**
     * 最新确认清单数据、历史确认清单数据
     * 对比新旧
     */
    public void saveAttConfirmBill(HRBaseServiceHelper helper, List<DynamicObject> latestDys) {
        //查询现有数据
        List<Long> attConfirmRecordIdList = latestDys.stream()
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attconrecord")).collect(Collectors.toList());
        // Loads the stored bills linked to the same confirmation records. When a record has
        // several stored bills, only the first is kept for comparison.
        DynamicObject[] attConfirmRecordDys = helper.loadDynamicObjectArray(
                new QFilter[]{
                        new QFilter("attconrecord", "in", attConfirmRecordIdList)
                });
        Map<Long, DynamicObject> map = Arrays.stream(attConfirmRecordDys)
                .collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attconrecord"), dy -> dy, (a, b) -> a));
        //保存到历史表
        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper("wtam_attconfirmbillhis");
        List<DynamicObject> saveHisDyList = new ArrayList<>(latestDys.size());
        //保存最新表
        List<DynamicObject> saveCurrentDyList = new ArrayList<>(latestDys.size());
        //更新最新表
        List<DynamicObject> updateCurrentDyList = new ArrayList<>(latestDys.size());
        // Splits the new bills into three groups. Bills with no stored counterpart are inserted.
        // Stored bills whose entries differ are updated in place and also copied into the history
        // entity. Stored bills that are equal are left alone and produce no history row.
        for (DynamicObject latestDy : latestDys) {
            long attConfirmRecordId = WTCDynamicObjectUtils.getBaseDataId(latestDy, "attconrecord");
            DynamicObject existsDy = map.get(attConfirmRecordId);
            if (existsDy != null) {
                boolean isEqual = compareWhetherLatestAndExistsEqual(latestDy, existsDy);
                if (!isEqual) {
                    Object object = existsDy.get("attconrecord");
                    // Copies the new content onto the stored bill while keeping its id, link,
                    // creation time and creator. The stored link object is then set back on the
                    // bill after the copy.
                    HRDynamicObjectUtils.copy(latestDy, existsDy, Sets.newHashSet("id", "attconrecord", "createtime", "creator"));
                    existsDy.set("attconrecord", object);
                    //数据不一致才加入更新
                    updateCurrentDyList.add(existsDy);
                    //修改后的数据保存到历史表
                    DynamicObject hisEmptyDy = hisHelper.generateEmptyDynamicObject();
                    // The history row is built from the updated stored bill, skipping the fields
                    // listed in AttConfirmConstants.IGNOREFILEDSET.
                    HRDynamicObjectUtils.copy(existsDy, hisEmptyDy, AttConfirmConstants.IGNOREFILEDSET);
                    saveHisDyList.add(hisEmptyDy);
                }
            } else {
                saveCurrentDyList.add(latestDy);
            }
        }
        //变更后的数据添加到历史表
        if (CollectionUtils.isNotEmpty(saveHisDyList)) {
            // History is written first, then the inserts, then the updates. Each group is first
            // stamped with the current user and time by resetBaseData.
            this.resetBaseData(saveHisDyList);
            hisHelper.save(saveHisDyList.toArray(new DynamicObject[0]));
        }
        //新增的最新数据添加到最新表，更新的数据更新到最新表
        if (CollectionUtils.isNotEmpty(saveCurrentDyList)) {
            this.resetBaseData(saveCurrentDyList);
            helper.save(saveCurrentDyList.toArray(new DynamicObject[0]));
        }
        if (CollectionUtils.isNotEmpty(updateCurrentDyList)) {
            this.resetBaseData(updateCurrentDyList);
            helper.update(updateCurrentDyList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Sets creator, creation time, modifier and modification time to the current user and one
     * shared timestamp. Updated bills therefore also get their creator and creation time
     * overwritten, even though the copy step kept them.
     */
    private void resetBaseData(List<DynamicObject> updateCurrentDyList) {
        long currentUserId = UserServiceHelper.getCurrentUserId();
        Date currentDate = new Date();
        for (DynamicObject existsDy : updateCurrentDyList) {
            existsDy.set("creator", currentUserId);
            existsDy.set("createtime", currentDate);
            existsDy.set("modifier", currentUserId);
            existsDy.set("modifytime", currentDate);
        }
    }

    /**
     * 比较最新和存在的是否相同
     */
    public boolean compareWhetherLatestAndExistsEqual(DynamicObject latestDy, DynamicObject existsDy) {
        // Two bills count as equal when they have the same number of entry rows, every stored
        // attendance item appears among the new items, and each stored item's value string equals
        // the value of the new row with that item id. For example, stored {A: "8", B: "2"} against
        // new {A: "8", B: "3"} gives false at the value check.
        DynamicObjectCollection existsEntryDys = existsDy.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection latestEntryDys = latestDy.getDynamicObjectCollection("entryentity");

        if (existsEntryDys.size() != latestEntryDys.size()) {
            return false;
        }

        List<Long> existsAttItemIds = existsEntryDys.stream()
                .map(existsEntryDy -> {
                    return WTCDynamicObjectUtils.getBaseDataId(existsEntryDy, "attitem");
                }).collect(Collectors.toList());
        List<Long> latestAttItemIds = latestEntryDys.stream()
                .map(latestEntryDy -> {
                    return WTCDynamicObjectUtils.getBaseDataId(latestEntryDy, "attitem");
                }).collect(Collectors.toList());
        //存在的id是否都在最新里面
        if (!latestAttItemIds.containsAll(existsAttItemIds)) {
            return false;
        }

        // Compares values as strings, so "8" and "8.00" count as different. Each stored row is
        // checked against every new row with the same item id.
        for (DynamicObject existsEntryDy : existsEntryDys) {
            long existsAttItemId = WTCDynamicObjectUtils.getBaseDataId(existsEntryDy, "attitem");
            String existsValue = existsEntryDy.getString("value");
            for (DynamicObject latestEntryDy : latestEntryDys) {
                long latestAttItemId = WTCDynamicObjectUtils.getBaseDataId(latestEntryDy, "attitem");
                if (existsAttItemId == latestAttItemId) {
                    if (!existsValue.equals(latestEntryDy.getString("value"))) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private List<DynamicObject> genLatestConfirmBillDy(List<AttConfirmRecordModel> modelList, Map<Long, Map<String, Map<Long, String>>> attItemDetailMap, Map<Long, Map<String, Map<Long, BigDecimal>>> attItemPeriodMap, Map<Long, String> perAttPeriodMap, HRBaseServiceHelper helper) {
        // Builds a fresh, unsaved bill for each model, linked by the record id, and fills one
        // entry row per attendance item found for it. A record with no matching data still gets a
        // bill, just with no entries.
        List<DynamicObject> dys = new ArrayList<>(10);
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("wtam_attconfirmbill");
        for (AttConfirmRecordModel recordModel : modelList) {
            DynamicObject emptyDy = new DynamicObject(dataEntityType);
            emptyDy.set("attconrecord", recordModel.getId());
            DynamicObjectCollection entryDys = emptyDy.getDynamicObjectCollection("entryentity");
            if (AttConRecordTypeEnum.BY_DATE == recordModel.getType()) {
                if (attItemDetailMap != null && attItemDetailMap.size() > 0) {
                    Map<String, Map<Long, String>> specifyFileMap = attItemDetailMap.get(recordModel.getAttFile());
                    if (specifyFileMap != null && specifyFileMap.size() > 0) {
                        // Date records look up their file bo id, then their start date formatted
                        // as yyyy-MM-dd, which must match the date key format of the daily service
                        // result.
                        Map<Long, String> specifyDateMap = specifyFileMap.get(HRDateTimeUtils.format(recordModel.getStartDate(), "yyyy-MM-dd"));
                        if (specifyDateMap != null && specifyDateMap.size() > 0) {
                            for (Map.Entry<Long, String> mapEntry : specifyDateMap.entrySet()) {
                                DynamicObject entryDy = entryDys.addNew();
                                entryDy.set("attitem", mapEntry.getKey());
                                entryDy.set("value", mapEntry.getValue());
                            }
                        }
                    }
                }
            } else {
                if (attItemPeriodMap != null && attItemPeriodMap.size() > 0) {
                    Map<String, Map<Long, BigDecimal>> currentMap = attItemPeriodMap.get(recordModel.getAttFile());
                    if (currentMap != null && currentMap.size() > 0) {
                        Map<Long, BigDecimal> periodAttItemMap = currentMap.get(perAttPeriodMap.get(recordModel.getPerAttPeriod()));
                        if (periodAttItemMap != null && periodAttItemMap.size() > 0) {
                            for (Map.Entry<Long, BigDecimal> mapEntry : periodAttItemMap.entrySet()) {
                                DynamicObject entryDy = entryDys.addNew();
                                entryDy.set("attitem", mapEntry.getKey());
                                entryDy.set("value", mapEntry.getValue());
                            }
                        }
                    }
                }
            }
            dys.add(emptyDy);
        }
        return dys;
    }

    /**
     * 按逗号拆分参数内容
     *
     * @param map
     * @param fNumberStr
     */
    public Set<String> getRuleNumberSet(Map<String, Object> map, String fNumberStr) {
        // Reads the map value for the given key and splits it on commas into a set, so repeated
        // numbers collapse. For example, "R1,R2,R1" gives {R1, R2}. Parts are not trimmed, so "
        // R2" and "R2" stay distinct.
        return Arrays.stream(map.get(fNumberStr).toString().split(",")).collect(Collectors.toSet());
    }

    /**
     * F7消息模板列表过滤
     *
     * @param event
     * @param model
     * @param view
     * @param fieldMsgTemplate
     * @param number
     * @param msgScene
     */
    public void beforeF7Select(BeforeF7SelectEvent event, IDataModel model, IFormView view, String fieldMsgTemplate, String number, String msgScene) {
        // Only acts when the F7 being opened is the message template field. Other fields pass
        // through untouched.
        if (fieldMsgTemplate.equals(event.getProperty().getName())) {
            // Without a chosen message scene, the user gets a tip and the selection is cancelled.
            // Otherwise the template list is limited to templates whose msgscene equals the scene
            // number read from the data entity.
            if (model.getValue(msgScene) == null) {
                view.showTipNotification(AttConfirmKDString.getPleaseSelectMsgTplScene());
                event.setCancel(true);
            } else {
                String sceneNumber = model.getDataEntity().getString(number);
                event.getCustomQFilters().add(new QFilter("msgscene", "=", sceneNumber));
            }

        }
    }

    /**
     * 作废标准确认记录的消息通知
     */
    public void sendMessageWhenAttConRecordInvalidity(List<Long> attConRecordIds, Map<Object, Object> paramsMap) {
        // Loads the named records and sends one message-center notice per record creator. Each
        // notice goes only to that creator and links to a list of that creator's records. An empty
        // result sends nothing.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtam_attconrecord");
        DynamicObject[] attConRecordDys = serviceHelper.queryOriginalArray(
                "id, attfile.name, creator, attfile.id", new QFilter[]{
                        new QFilter("id", "in", attConRecordIds)
                });
        if (attConRecordDys == null || attConRecordDys.length == 0) {
            return;
        }

        HRBaseServiceHelper msgTemplateHelper = new HRBaseServiceHelper("msg_template");
        // Title, type, template number and content of every notice come from this one template
        // record, loaded by a fixed id.
        DynamicObject msgTemplateDy = msgTemplateHelper.loadSingle(2036310155682918400L);

        Map<Long, List<DynamicObject>> listMap = Arrays.stream(attConRecordDys)
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "creator")));
        List<MessageInfo> messageInfos = Lists.newArrayListWithExpectedSize(listMap.size());
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : listMap.entrySet()) {
            List<DynamicObject> value = mapEntry.getValue();
            if (WTCCollections.isEmpty(value)) {
                continue;
            }
            // Collects the record ids, not creator ids, of this creator's group. They become the
            // centerIds list in the notice URL, while the business data id is taken from the
            // group's first record only.
            List<Long> currentCreators = value.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
            DynamicObject attConRecordDy = value.get(0);
            MessageInfo message = new MessageInfo();
            message.setId(DB.genGlobalLongId());
            message.setUserIds(Lists.newArrayList(mapEntry.getKey()));
            message.setSenderId(UserServiceHelper.getCurrentUserId());
            message.setType(msgTemplateDy.getString("msgtype"));
            message.setEntityNumber("wtam_attconrecord");
            message.setNotifyType("msgtemplate.msgchannel");
            message.setContentUrl(AttConfirmHelper.buildAttConfirmPushUrl(currentCreators));
            message.setMessageTitle(msgTemplateDy.getLocaleString("msgscenename"));

            LocaleString messageTag = new LocaleString();
            messageTag.setLocaleValue(AttConfirmKDString.getMessageTag());
            message.setMessageTag(messageTag);

            message.setTemplateNumber(msgTemplateDy.getString("number"));
            message.setMessageContent(msgTemplateDy.getLocaleString("msgtemplate"));
            message.setBizDataId(attConRecordDy.getLong("id"));
            messageInfos.add(message);
        }
        // All notices are sent in one batch after every group has been built.
        MessageCenterServiceHelper.batchSendMessages(messageInfos);
    }

    /**
     * 构建考勤标准确认记录失效的URl
     */
    private static String buildAttConfirmPushUrl(List<Long> attConRecordIds) {
        // Builds the parameters that open the wtam_attconrecord list from the message center. The
        // record ids go in as a JSON array, for example centerIds=[1,2].
        Map<String, String> params = new HashMap<>(16);
        params.put("type", "list");
        params.put("formId", "bos_list");
        params.put("billFormId", "wtam_attconrecord");
        params.put("appName", "wtam");
        params.put("style", "model");
        params.put("source", "msgcenter");
        params.put("centerIds", JSON.toJSONString(attConRecordIds));

        return AttConfirmHelper.getInstance().getUrl(params);
    }

    /**
     * 构建url
     *
     * @param params
     * @return
     */
    private String getUrl(Map<String, String> params) {
        // Joins the parameters as key=value after the domain context URL and "/?", skipping empty
        // values. Parameter order follows the HashMap iteration order, not the order in which they
        // were put.
        StringBuilder stringBuilder = new StringBuilder(UrlService.getDomainContextUrl()).append("/?");
        final Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, String> next = iterator.next();
            if (HRStringUtils.isNotEmpty(next.getValue())) {
                stringBuilder.append(next.getKey()).append("=").append(next.getValue());
                if (iterator.hasNext()) {
                    stringBuilder.append("&");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 校验最后一条确认记录 是否是失效和已确认的,并且是同一个人
     *
     * @param currentModel
     * @return
     */
    public boolean checkLastRecordInvalidAndReconfirmed(AttConfirmRecordModel currentModel) {
        // Applies only to effective by-date records whose status is GEN or SEND. Every other
        // record returns false at once.
        if (AttConRecordTypeEnum.BY_DATE == currentModel.getType()
                && AttConfirmDataStatusEnum.EFFECT == currentModel.getDataStatus()
                && (AttConRecordStatusEnum.GEN == currentModel.getStatus() || AttConRecordStatusEnum.SEND == currentModel.getStatus())) {
        } else {
            return false;
        }
        // Finds the employee behind the record's attendance file, then every file bo id of that
        // employee, so that earlier records under other files of the same employee are also
        // checked.
        DynamicObject attFileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("employee", currentModel.getAttFile());
        long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFileDy, "employee");

        Map<Long, Tuple<Date, Date>> map = getAllAttFileMapWithEmployeeId(employeeId);
        if (WTCCollections.isNotEmpty(map)) {
            Set<Long> attFileBoIds = map.keySet();
            AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
            queryParam.setAttFileBoIdSet(attFileBoIds);
            // Looks for other records of those files over the same start and end dates, created no
            // later than the current one, including records that are not effective. The most
            // recently created one is then taken.
            QFilter qFilter = new QFilter("createtime", "<=", currentModel.getCreateTime())
                    .and(new QFilter("id", "!=", currentModel.getId()));
            queryParam.setCustomQFilter(qFilter);
            queryParam.setStartDate(currentModel.getStartDate());
            queryParam.setEndDate(currentModel.getEndDate());
            queryParam.setQueryNotEffect(true);
            List<AttConfirmRecordModel> recordModels = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(queryParam);
            AttConfirmRecordModel recordModel = recordModels.stream()
                    .max(Comparator.comparing(AttConfirmRecordModel::getCreateTime)).orElse(null);
            //最新确认记录 是否是失效和已确认的,并且是接收人确认
            if (recordModel != null && AttConfirmDataStatusEnum.INVALID == recordModel.getDataStatus()
                    && recordModel.getReceiver() != 0 && recordModel.getConFirmer() != 0
                    && recordModel.getConFirmer() == recordModel.getReceiver() //接收和已确认 是同一个人
                    && AttConRecordModeEnum.RECEIVER_CONFIRM == recordModel.getConfirmMode()) {
                return true;
            }
        }
        return false;
    }

    private Map<Long, Tuple<Date, Date>> getAllAttFileMapWithEmployeeId(Long employeeId) {
        // Lists all attendance files of one employee with the authority check off, keyed by file
        // bo id. For each bo id it keeps the start and end dates of the first returned row, and
        // only when both dates are present.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // 跳过权限检查
        attFileQueryParam.setAuthCheck(false);
        attFileQueryParam.setEmpPersonSetIds(Collections.singleton(employeeId));
        attFileQueryParam.setProperties(this.getNeedQueryColumn());
        // 按档案boid分组
        Map<Long, List<DynamicObject>> map = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream()
                .collect(Collectors.groupingBy(ob -> ob.getLong("boid")));

        Map<Long, Tuple<Date, Date>> tupleMap = Maps.newHashMapWithExpectedSize(16);
        map.forEach((boid, dynamicObjectList) -> {
            // 取第一条档案
            DynamicObject dynamicObject = dynamicObjectList.get(0);
            final Date startDate = dynamicObject.getDate("startDate");
            final Date endDate = dynamicObject.getDate("endDate");
            // 起止日期都不为空时才记录
            if ((startDate != null) && (endDate != null)) {
                tupleMap.put(boid, new Tuple<>(startDate, endDate));
            }
        });
        LOG.info("tupleMap info :{}", tupleMap);
        return tupleMap;
    }

    /**
     * Comma-joined list of the columns read by getAllAttFileMapWithEmployeeId: boid for grouping,
     * startDate and endDate for the date pair, and the attendance status of the file tag.
     */
    private String getNeedQueryColumn() {
        return WTCStringUtils.joinOnComma("boid"
                , "atttag.attendstatus"
                , "endDate"
                , "startDate"
        );
    }

}
