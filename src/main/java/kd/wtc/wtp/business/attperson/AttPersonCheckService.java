/*
 * Checks, per row being saved, that the system's earliest quota generation date is not before the
 * relevant attendance file start date. It gathers the person ids of all rows, loads those persons'
 * current files in one query grouped by person id, then walks the rows by index. With zero or one
 * stored file, the row's date is compared with a single start date; with two or more, with the
 * earliest stored start date. The result maps a row index to an error message, to null for some
 * passing rows, and has no entry for others.
 */
package kd.wtc.wtp.business.attperson;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 档案校验服务类
 */
public class AttPersonCheckService {

    public static AttPersonCheckService getInstance() {
        return WTCAppContextHelper.getBean(AttPersonCheckService.class);
    }

    /**
     * 校验系统最早定额生成日期不早于档案开始日期
     * @param otherInfoMap key为保存数据的序号，value包含 {"qtfirsteffectdate":"系统最早定额生成日期","person":"员工id", "startdate":"当前档案开始日期"}
     * @return Map<Integer, String> 校验结果，key=Map中的key，value=错误信息
     */
    public Map<Integer, String> checkQTFirstEffectDate(Map<Integer, Map<String, String>> otherInfoMap) {
        // Each person value is parsed as JSON into a Long; repeated persons collapse, so each is
        // queried once.
        Set<Long> attPersonIds = otherInfoMap.values().stream()
            .map(info -> JSONObject.parseObject(info.get("person"), Long.class)).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> existsFileMap = getAttFileMap(attPersonIds);

        Map<Integer, String> errMap = Maps.newHashMapWithExpectedSize(otherInfoMap.size());
        // The keys must be the consecutive indexes 0 to size-1; other keys are never visited, and
        // a gap gives a null row map.
        for (int i = 0; i < otherInfoMap.size(); i++) {
            Map<String, String> map = otherInfoMap.get(i);
            String currentSaveDateStr = map.get("qtfirsteffectdate");
            // Rows with no quota date get no entry in the result.
            if (!HRStringUtils.isEmpty(currentSaveDateStr)) {
                Date currentSaveDate = JSONObject.parseObject(currentSaveDateStr, Date.class);
                Date currentFileStartDate = JSONObject.parseObject(map.get("startdate"), Date.class);
                Long personId = JSONObject.parseObject(map.get("person"), Long.class);

                List<DynamicObject> existsFileDyList = existsFileMap.get(personId);
                if (CollectionUtils.isEmpty(existsFileDyList) || existsFileDyList.size() != 1) {
                    // 不是首份档案时或者之前没数据，取保存的当前档案的开始日期比较
                } else {
                    // 数据库中只有一份档案，用数据库中的开始日期进行比较
                    currentFileStartDate = existsFileDyList.get(0).getDate("startdate");
                }

                // A date that parses to null passes with an explicit null entry.
                if (currentSaveDate == null) {
                    errMap.put(i, null);
                    continue;
                }
                // Here the date must not be earlier than the start date: a quota date of the 2nd
                // against a start of the 5th fails, while equal dates pass and record null.
                if (CollectionUtils.isEmpty(existsFileDyList) || existsFileDyList.size() <= 1) {
                    if(currentFileStartDate != null && currentSaveDate.compareTo(currentFileStartDate) < 0) {
                        String msg = ResManager.loadKDString("系统最早定额生成日期应晚于档案开始日期。", "AttPersonCheckService_2", "wtc-wtp-business");
                        errMap.put(i, msg);
                    }
                    else {
                        errMap.put(i, null);
                    }
                } else {
                    // This sorts the list held in existsFileMap in place, so later rows for the
                    // same person see it already ordered.
                    existsFileDyList.sort(Comparator.comparing(dynamicObject -> dynamicObject.getDate("startdate")));
                    Date firstFileStartDate = existsFileDyList.get(0).getDate("startdate");
                    // Only a first start strictly after the quota date fails; passing rows in this
                    // branch get no entry at all.
                    if (firstFileStartDate != null && firstFileStartDate.compareTo(currentSaveDate) > 0) {
                        String tips = ResManager.loadKDString("系统最早定额生成日期不能早于员工首份档案的开始日期 %s。", "AttPersonCheckService_1", "wtc-wtp-business");
                        // The first file's start date, formatted, fills the %s in the message.
                        errMap.put(i, String.format(tips, WTCInteDateUtil.formatDateBySysTzAndUserFmt(firstFileStartDate)));
                        continue;
                    }
                }
            }
        }
        return errMap;
    }

    private Map<Long, List<DynamicObject>> getAttFileMap(Set<Long> attPersonIds) {
        // Only current files are fetched, and only the person id and start date, the two fields
        // read during the check.
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setPersonSetIds(attPersonIds);
        queryParam.setBeCurrent(true);
        queryParam.setProperties("attperson.id, startdate");
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        // Persons with no current file are absent from the map, so the lookup for them yields null
        // and they fall into the zero-file branch.
        return attFiles.stream().collect(Collectors.groupingBy(dy -> dy.getLong("attperson.id")));
    }
}
