/*
 * Reads and writes attendance state rows through one shared HR base helper held by a singleton.
 * Queries filter fileboid with an in-list and either return the raw rows or copy their date fields
 * into AttStateInfoBO objects. The two update methods load the rows of the given boids, change
 * fields in memory and write all of them back in one update call. A boid that has no row is
 * skipped, not created. New rows come only from initAttStateInfo, which saves freshly generated
 * objects.
 */
package kd.wtc.wtp.business.attstateinfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoInitModel;

/**
 * 考勤状态信息（wtp_attstateinfo）：每个考勤档案 boid 一行，记录核算、锁定、归档、冻结日期与异常区间
 */
public class AttStateInfoService {
    /**
     * Created eagerly. The service keeps no per-call state, only the helper.
     */
    private static final AttStateInfoService INSTANCE = new AttStateInfoService();
    /**
     * Bound to the state-info entity. Every method reads and writes through it.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attstateinfo");

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryAttStateInfo(Collection<Long> fileBoIds) {
        // Returns a fixed-size list view over the loaded array, so adding or removing elements
        // throws.
        return Arrays.asList(helper.loadDynamicObjectArray(new QFilter[]{new QFilter("fileboid", "in", fileBoIds)}));
    }

    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> fileBoIds) {
        // Each row becomes a BO holding the boid and the accounted, locked, archived,
        // allowed-recalculation and frozen dates. The exception fields are not copied.
        return queryAttStateInfo(fileBoIds).stream().map(dy -> {
            AttStateInfoBO bo = new AttStateInfoBO();
            bo.setFileBoid(dy.getLong("fileboid"));
            bo.setAccountTo(dy.getDate("accountto"));
            bo.setLockTo(dy.getDate("lockto"));
            bo.setStorageTo(dy.getDate("storageto"));
            bo.setAllowReaccountTime(dy.getDate("allowreaccounttime"));
            bo.setFrozenStartDate(dy.getDate("frozenstartdate"));
            bo.setFronzenEnDate(dy.getDate("frozenenddate"));
            return bo;
        }).collect(Collectors.toList());
    }

    /**
     * 锁定到给定日期：档案 boid -> 新的锁定日期
     */
    public void lockTo(Map<Long, Date> fileBoIdToLockDate) {
        DynamicObject[] stateInfos = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("fileboid", "in", fileBoIdToLockDate.keySet())});
        for (DynamicObject stateInfo : stateInfos) {
            // Each loaded row takes the date mapped to its boid, and a null value clears lockto.
            stateInfo.set("lockto", fileBoIdToLockDate.get(stateInfo.getLong("fileboid")));
        }
        // Writes all changed rows in one batch update.
        helper.update(stateInfos);
    }

    /**
     * 更新异常信息：档案 boid -> 属性值（isinfoexc、excstartdate、excenddate），只更新列出的 boid
     */
    public void updateExcInfo(Map<Long, Map<String, Object>> fileBoIdWtteDyMap, List<Long> needUpdateFileBoIdList) {
        DynamicObject[] stateInfos = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("fileboid", "in", needUpdateFileBoIdList)});
        for (DynamicObject stateInfo : stateInfos) {
            // Each map key is used as the property name. A boid listed for update but missing from
            // the map gets the empty map, so its row is written back unchanged.
            fileBoIdWtteDyMap.getOrDefault(stateInfo.getLong("fileboid"), Collections.emptyMap()).forEach(stateInfo::set);
        }
        helper.update(stateInfos);
    }

    /**
     * 新档案的考勤状态信息：允许重算的起始时间
     */
    public void initAttStateInfo(List<AttStateInfoInitModel> initModels) {
        // One new row per model, in list order.
        DynamicObject[] stateInfos = new DynamicObject[initModels.size()];
        for (int i = 0; i < stateInfos.length; i++) {
            AttStateInfoInitModel initModel = initModels.get(i);
            stateInfos[i] = helper.generateEmptyDynamicObject();
            // The id is taken from the model, not generated here.
            stateInfos[i].set("id", initModel.getId());
            stateInfos[i].set("fileboid", initModel.getFileBoId());
            stateInfos[i].set("attperson", initModel.getPersonId());
            stateInfos[i].set("allowreaccounttime", initModel.getAllowReAccountTime());
        }
        // Saves every row in one call. This method does not look for a row that already exists for
        // the same boid.
        helper.save(stateInfos);
    }
}
