/*
 * Template for pointing stored records at new company, department, position and job versions after
 * attendance files are adjusted. A subclass names the entity fields, the query filters and the
 * data helper, and adjustUpdate loads the matching records in one query. For each record, it
 * resolves every dimension as of the record's own date from the model's time sequence. It then
 * writes back only the records it changed, in one update call.
 */
package kd.wtc.wtp.business.attfile.adjust;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.common.model.file.AttFileAdjustModel;

public abstract class AbstractAttFileAdjustUpdateStrategy {

    private static final Log LOG = LogFactory.getLog(AbstractAttFileAdjustUpdateStrategy.class);

    /**
     * Must include every field the getters below name, because adjustUpdate reads them all from
     * the loaded records.
     */
    abstract public String getSelectProperties();

    /**
     * These getters return property names: adjustUpdate appends ".id" to read the stored version
     * id and uses the bare name to set a new one.
     */
    abstract public String getAttFileVidNumber();

    abstract public String getCompanyVidNumber();

    abstract public String getDepartmentVidNumber();

    abstract public String getPositionVidNumber();

    abstract public String getJobVidNumber();

    /**
     * The date used to pick which version of each time sequence applies to a record.
     */
    abstract public String getOwnDateNumber();

    /**
     * Receives the version ids and BoIds gathered from the models, in the same order.
     */
    abstract public QFilter[] getQFilters(List<Long> attFileVidList, List<Long> attFileBidList);

    abstract public HRBaseServiceHelper getServiceHelper();

    public void adjustUpdate(List<AttFileAdjustModel> attFileAdjustModels){
        if(LOG.isDebugEnabled()){
            LOG.debug("adjustUpdate attFileAdjustModels : {}", JSON.toJSONString(attFileAdjustModels));
        }

        List<Long> attFileVidList = Lists.newArrayListWithExpectedSize(attFileAdjustModels.size());
        List<Long> attFileBidList = Lists.newArrayListWithExpectedSize(attFileAdjustModels.size());
        Map<Long,AttFileAdjustModel> vidToAttFileAdjustModelMap = Maps.newHashMapWithExpectedSize(attFileAdjustModels.size());
        for(AttFileAdjustModel attFileAdjustModel : attFileAdjustModels){
            attFileVidList.add(attFileAdjustModel.getVersionId());
            attFileBidList.add(attFileAdjustModel.getBoId());
            // Records are matched back to models by file version id; if two models share a version
            // id, the later one wins.
            vidToAttFileAdjustModelMap.put(attFileAdjustModel.getVersionId(), attFileAdjustModel);
        }
        LOG.info("adjustUpdate attFileVidList : {}", attFileVidList);
        //查询数据
        DynamicObject[] dynamicObjects = getServiceHelper().query(
                getSelectProperties(), getQFilters(attFileVidList,attFileBidList));

        List<DynamicObject> updateList = new ArrayList<>(16);
        for(DynamicObject dynamicObject : dynamicObjects){
            long attFileVid = dynamicObject.getLong(getAttFileVidNumber() + ".id");
            Date ownDate = dynamicObject.getDate(getOwnDateNumber());
            long oldCompanyVid = dynamicObject.getLong(getCompanyVidNumber() + ".id");
            long oldDepartmentVid = dynamicObject.getLong(getDepartmentVidNumber() + ".id");
            long oldPositionVid = dynamicObject.getLong(getPositionVidNumber() + ".id");
            long oldJobVid = dynamicObject.getLong(getJobVidNumber() + ".id");

            // Records whose file version matches no model are left untouched.
            AttFileAdjustModel attFileAdjustModel = vidToAttFileAdjustModelMap.get(attFileVid);
            if(attFileAdjustModel != null){
                boolean needUpdate = false;
                LocalDate localDate = WTCDateUtils.toLocalDate(ownDate);
                //公司
                TimeSeqBo<Company> companyModel = attFileAdjustModel.getCompanyModel();
                // For each dimension: a version found for the date that differs from the stored id
                // replaces it; an equal id leaves the field alone. Example: stored 100, version on
                // the date 200, so the field becomes 200 and the record is marked.
                if(companyModel != null){
                    Company company = companyModel.getVersionByDate(localDate);
                    if(company != null){
                        long newCompanyVid = company.getId();
                        if(oldCompanyVid != newCompanyVid){
                            dynamicObject.set(getCompanyVidNumber(), newCompanyVid);
                            needUpdate = true;
                        }
                    }else{
                        // No version valid on the record's date clears the field and marks the
                        // record, whatever it held before.
                        dynamicObject.set(getCompanyVidNumber(), null);
                        needUpdate = true;
                    }
                }else{
                    // A missing time sequence clears the field and marks the record in the same
                    // way.
                    dynamicObject.set(getCompanyVidNumber(), null);
                    needUpdate = true;
                }

                //部门
                TimeSeqBo<AdminOrg> adminOrgModel = attFileAdjustModel.getAdminOrgModel();
                if(adminOrgModel != null){
                    AdminOrg department = adminOrgModel.getVersionByDate(localDate);
                    if(department != null){
                        long newDepartmentVid = department.getId();
                        if(oldDepartmentVid != newDepartmentVid){
                            dynamicObject.set(getDepartmentVidNumber(), newDepartmentVid);
                            needUpdate = true;
                        }
                    }else{
                        dynamicObject.set(getDepartmentVidNumber(), null);
                        needUpdate = true;
                    }
                }else{
                    dynamicObject.set(getDepartmentVidNumber(), null);
                    needUpdate = true;
                }

                //岗位
                TimeSeqBo<Position> positionModel = attFileAdjustModel.getPositionModel();
                if(positionModel != null){
                    Position position = positionModel.getVersionByDate(localDate);
                    if(position != null){
                        long newPositionVid = position.getId();
                        if(oldPositionVid != newPositionVid){
                            dynamicObject.set(getPositionVidNumber(), newPositionVid);
                            needUpdate = true;
                        }
                    }else{
                        dynamicObject.set(getPositionVidNumber(), null);
                        needUpdate = true;
                    }
                }else{
                    dynamicObject.set(getPositionVidNumber(), null);
                    needUpdate = true;
                }

                //职务
                TimeSeqBo<Job> jobModel = attFileAdjustModel.getJobModel();
                if(jobModel != null){
                    Job job = jobModel.getVersionByDate(localDate);
                    if(job != null){
                        long newJobVid = job.getId();
                        if(oldJobVid != newJobVid){
                            dynamicObject.set(getJobVidNumber(), newJobVid);
                            needUpdate = true;
                        }
                    }else{
                        dynamicObject.set(getJobVidNumber(), null);
                        needUpdate = true;
                    }
                }else{
                    dynamicObject.set(getJobVidNumber(), null);
                    needUpdate = true;
                }
                // Only records with at least one changed field are sent to the update.
                if(needUpdate){
                    updateList.add(dynamicObject);
                }
            }
        }
        LOG.info("adjustUpdate update count :{}", updateList.size());
        //更新数据
        getServiceHelper().update(updateList.toArray(new DynamicObject[0]));
    }

}
