/*
 * Copies fertility records held by the HR person service into the attendance fertility-info
 * entity. process(Map) delegates to upgradeAction, which loads every attendance-person id and
 * splits the ids into batches. For each batch it asks the remote person service for the fertility
 * attachments and maps each returned row onto a new fertility-info object. A row whose id matches
 * a fertility-info record already linked to the batch's persons is copied onto that record and
 * updated; every other row is saved as new. The no-argument process does no work.
 */
package kd.wtc.wtp.business.task.upgrade.attperson;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @Description 逻辑：
 * 调度：将档案中的生育信息迁移至生育信息的实体中
 */
public class AttPersonFyUpgrade extends AbstractWtcTaskUpgrade {
    private static final Log LOG = LogFactory.getLog(AttPersonFyUpgrade.class);
    //人员档案
    private static final HRBaseServiceHelper attPersonHelper = new HRBaseServiceHelper("wtp_attendperson");
    //生育信息
    private static final HRBaseServiceHelper fyServiceHelper = new HRBaseServiceHelper("wtp_fertilityinfo");

    @Override
    protected String getJobId() {
        return "49E5ROVKZQ+X";
    }

    @Override
    protected String getScheduleId() {
        return "49E5VXDQLIRW";
    }

    @Override
    protected boolean process() {
        // The scheduler's parameterless entry returns at once, so the migration runs only through
        // the overload that takes a parameter map.
        return true;
    }

    @Override
    protected boolean process(Map<String, Object> map) {
        LOG.info("AttPersonFyUpgrade process start ...");
        int dataCount = upgradeAction(map);
        LOG.info("AttPersonFyUpgrade process {} end ...", dataCount);
        return true;
    }


    /**
     * @param paramMap 参数map
     * @return int 迁移数量
     */
    public int upgradeAction(Map<String, Object> paramMap) {
        //人员档案编号集合
        QFilter[] qFilter = new QFilter[0];
        DynamicObject[] query = attPersonHelper.query("id", qFilter);
        List<Long> personListIds = Arrays.stream(query)
                .mapToLong(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "id"))
                .boxed()
                .collect(Collectors.toList());
        // When there are no attendance persons there is nothing to migrate, so 0 is returned
        // before any remote call.
        if (WTCCollections.isEmpty(personListIds)) {
            return 0;
        }

        // batchSize comes from the task parameters and must be a String holding an integer,
        // because it is cast before parsing. When it is absent it defaults to 1000, so 2500 ids
        // make batches of 1000, 1000 and 500.
        int batchSize = paramMap.get("batchSize") == null ? 1000 : Integer.parseInt((String) paramMap.get("batchSize"));
        List<List<Long>> partition = Lists.partition(personListIds, batchSize);
        //最终处理结果集合
        List<DynamicObject> resultDyData = Lists.newArrayListWithExpectedSize(personListIds.size());
        //待插入的生育信息
        List<DynamicObject> insertDyData = Lists.newArrayListWithExpectedSize(personListIds.size());
        //待更新的生育信息
        List<DynamicObject> updateDyData = Lists.newArrayListWithExpectedSize(personListIds.size());
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("wtp_fertilityinfo");
        for (List<Long> currentQueryIds : partition) {
            // The remote call returns one map per fertility attachment of the batch's persons,
            // with the keys read below: id, person_id, childrennumber, birthday and
            // procreatmode_id.
            List<Map<String, Object>> map = (List<Map<String, Object>>) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                    "listBatchPersonAttachs", new Object[]{currentQueryIds, null, "hrpi_fertilityinfo"});
            //已存在的位于生育信息中的生育信息
            DynamicObject[] existDys = queryFyList(currentQueryIds);
            // Existing records are keyed by their own id. The merge function keeps the first
            // record on a duplicate key, so toMap does not throw.
            Map<Long, DynamicObject> existDyMap = Arrays.stream(existDys)
                    .collect(Collectors.toMap(existDy -> existDy.getLong("id"), Function.identity(), (a, b) -> a));
            for (Map<String, Object> objectMap : map) {
                Object id = objectMap.get("id");
                DynamicObject fertilityInfo = new DynamicObject(dataEntityType);
                // Both id and fyid take the source row's id, so the migrated record keeps the HR
                // record's key, and that key is what the existDyMap lookup matches.
                fertilityInfo.set("id", objectMap.get("id"));
                fertilityInfo.set("person", objectMap.get("person_id"));
                // The attperson reference is an empty attendance-person object that carries only
                // the id from person_id, which is enough to set the reference without loading the
                // person.
                DynamicObject attPersonDy = attPersonHelper.generateEmptyDynamicObject();
                attPersonDy.set("id", objectMap.get("person_id"));
                fertilityInfo.set("attperson", attPersonDy);
                fertilityInfo.set("fyid", objectMap.get("id"));
                fertilityInfo.set("childrennumber", objectMap.get("childrennumber"));
                fertilityInfo.set("birthday", objectMap.get("birthday"));
                fertilityInfo.set("procreatmode", objectMap.get("procreatmode_id"));
                //判断是插入还是更新
                DynamicObject dynamicObject = existDyMap.get(id);
                if (dynamicObject != null) {
                    // For a record that already exists, the new values are copied onto the loaded
                    // object, which is then updated in place instead of being inserted a second
                    // time.
                    WtbsBusinessUtils.propertyCopyToDynamicObject(fertilityInfo, dynamicObject);
                    updateDyData.add(dynamicObject);
                } else {
                    insertDyData.add(fertilityInfo);
                }
            }
            if (!CollectionUtils.isEmpty(insertDyData)) {
                fyServiceHelper.save(insertDyData.toArray(new DynamicObject[0]));
            }

            if (!CollectionUtils.isEmpty(updateDyData)) {
                fyServiceHelper.update(updateDyData.toArray(new DynamicObject[0]));
            }
            // Both lists are added to the result before they are cleared, so the returned count
            // totals the rows saved or updated across all batches.
            resultDyData.addAll(insertDyData);
            resultDyData.addAll(updateDyData);
            //每批处理完后清空，避免下一批重复保存
            insertDyData.clear();
            updateDyData.clear();
        }
        return resultDyData.size();
    }

    /**
     * @param idList 人员档案id
     * @return 已存在的生育信息
     * @description 查询已存在的生育信息
     */
    private DynamicObject[] queryFyList(List<Long> idList) {
        // Existing fertility info is matched on the attperson reference, so only records linked to
        // this batch's persons are candidates for update.
        QFilter[] fyIdFilters = {new QFilter("attperson", "in", idList)};
        return fyServiceHelper.loadDynamicObjectArray(fyIdFilters);
    }



}
