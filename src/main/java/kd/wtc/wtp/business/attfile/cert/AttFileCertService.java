/*
 * Works out which persons need an attendance certificate claimed or released when attendance files
 * are added or changed. Both public methods collect person ids from the input files, load every
 * file of those persons through CertService.getAttFileQueryRes, group the loaded files by person
 * and compare attendance statuses. A person qualifies only when none of the other files being
 * checked has status "1". The update path passes each changed file to CertDealWithStatus twice,
 * once for each transition direction, and returns both lists in one map.
 */
package kd.wtc.wtp.business.attfile.cert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @Description 计算档案变化时需要新增和释放证照的人员
 */
public class AttFileCertService {
    /**
     * 档案新增走证照管理
     */
    public static List<Long> getAddCertDealId(List<DynamicObject> files) {
        // The person id is selectperson.person.id, or attperson when that is 0; attperson is read
        // directly when it is a Long and through its .id when it is an object.
        Set<Long> personIds = files.stream().map(dyn -> {
            long selectId = dyn.getLong("selectperson.person.id");
            if (dyn.get("attperson") instanceof Long) {
                return selectId == 0 ? dyn.getLong("attperson") : selectId;
            } else {
                return selectId == 0 ? dyn.getLong("attperson.id") : selectId;
            }
        }).collect(Collectors.toSet());
        List<DynamicObject> attFiles = CertService.getAttFileQueryRes(personIds, "id,attperson,atttag.attendstatus,startdate,enddate,bsed,bsled");
        Map<Long, List<DynamicObject>> id2Attfiles = attFiles.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("attperson.id")));
        List<Long> needAddCert = new ArrayList<>(files.size());
        for (DynamicObject file : files) {
            String fileStatus = file.getString("atttag.attendstatus");
            // Only files with status "1" are examined, so status "2" and any other value add
            // nothing. Example: person 100 has a new file with status "1", and their loaded files
            // have statuses "2" and "0"; none is effective, so 100 is added. The same person can
            // be added once for each input file.
            if (!"2".equals(fileStatus)) {
                if ("1".equals(fileStatus)) {
                    Long personId = file.getLong("selectperson.person.id");
                    if (personId == null || Long.valueOf(0).equals(personId)) {
                        if (file.get("attperson") instanceof DynamicObject) {
                            personId = file.getLong("attperson.id");
                        } else {
                            personId = file.getLong("attperson");
                        }
                    }
                    List<DynamicObject> dynsOfFile = id2Attfiles.get(personId);
                    if (dynsOfFile == null || dynsOfFile.size() == 0) {
                        // 根据人员没有查到档案
                        needAddCert.add(personId);
                        continue;
                    }
                    List<DynamicObject> efftiveFiles = dynsOfFile.stream().filter(attfile -> HRStringUtils.equals("1", attfile.getString("atttag.attendstatus"))).collect(Collectors.toList());
                    if (efftiveFiles.size() <= 0) {
                        // 根据人员没有生效的档案
                        needAddCert.add(personId);
                    }
                }
            }
        }
        return needAddCert;
    }

    /**
     * 档案修改走证照管理
     */
    public static Map<String, List<Long>> getUpdateCertDealId(List<DynamicObject> files) {
        // Unlike the add path, the person comes only from attperson.id, and the grouping key is
        // attperson read directly.
        Set<Long> personIds = files.stream().map(dyn -> dyn.getLong("attperson.id")).collect(Collectors.toSet());
        List<DynamicObject> attFiles = CertService.getAttFileQueryRes(personIds, "id,atttag.attendstatus,attperson,hisversion,startdate,enddate,bsed,bsled");
        Map<Long, List<DynamicObject>> id2AllFiles = attFiles.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("attperson")));
        List<Long> needAddCert = new ArrayList<>(files.size());
        List<Long> needRelaseCert = new ArrayList<>(files.size());
        for (DynamicObject file : files) {
            Long personId = file.getLong("attperson.id");
            List<DynamicObject> attpersons = id2AllFiles.get(personId);
            if (attpersons != null && attpersons.size()!=0) {
                long oldId = 0;
                // The previous version comes from sourcevid for a current version without
                // hisversion, or else from the first loaded file that shares this file's
                // hisversion. A result of 0 means no previous version was found, and the file is
                // skipped.
                if (file.getString("iscurrentversion").equals("true") && HRStringUtils.isEmpty(file.getString("hisversion"))) {
                    oldId = file.getLong("sourcevid");
                } else {
                    List<DynamicObject> oldFiles = attpersons.stream()
                            .filter(dyn -> dyn.getString("hisversion").equals(file.getString("hisversion")))
                            .collect(Collectors.toList());
                    if (oldFiles.size()>0) {
                        oldId = oldFiles.get(0).getLong("id");
                    }
                }
                if (oldId == 0){
                    continue;
                }
                long finalOldId = oldId;
                // The files other than the previous version decide whether the person still has
                // another file with status "1".
                List<DynamicObject> personsNotCurrent = attpersons.stream().filter(person -> !(person.getLong("id") == finalOldId)).collect(Collectors.toList());
                long finalOldIdTemp = oldId;
                List<DynamicObject> res = attpersons.stream().filter(dyn->dyn.getLong("id") == finalOldIdTemp).collect(Collectors.toList());
                // Nothing is done when the previous version was not loaded or when its status
                // equals the new one.
                if (res.size()==0 || HRStringUtils.equals(res.get(0).getString("atttag.attendstatus"),file.getString("atttag.attendstatus"))){
                    continue;
                }
                // <"2","1"> 离职员工修改为在职情况
                CertDealWithStatus(personsNotCurrent, needAddCert,file,personId,res.get(0),"2","1");
                // <"1","2"> 员工离职
                CertDealWithStatus(personsNotCurrent, needRelaseCert,file,personId,res.get(0),"1","2");
            }
        }
        // Both keys are always present, with empty lists when no person qualifies.
        Map<String, List<Long>> dealRes = Maps.newHashMapWithExpectedSize(2);
        dealRes.put("add", needAddCert);
        dealRes.put("delete", needRelaseCert);
        return dealRes;
    }

    // 状态按预期变化且该人员没有其他生效档案时，记录该人员
    private static void CertDealWithStatus(List<DynamicObject> filesWithoutOld, List<Long> needDealCert, DynamicObject file, Long personId, DynamicObject oldFile, String expectedOldStatus,String expectedNewStatus) {
        // Example: old status "1", new status "2", and the person's other files are all "2"; the
        // count is 0, so the person joins the release list. One other file with status "1" would
        // stop it.
        if (expectedOldStatus.equals(oldFile.getString("atttag.attendstatus")) && expectedNewStatus.equals(file.getString("atttag.attendstatus"))) {
            long size = filesWithoutOld.stream().filter(dyn -> dyn.getString("atttag.attendstatus").equals("1")).count();
            if (size > 0) {
                return;
            }
            needDealCert.add(personId);
        }
    }
}
