/*
 * Builds attendance-file save data from position and organisation relation records, then writes
 * that data onto a file object. getFileSaveDtoMapByEmpIds loads the relation records by id and
 * keeps only the primary ones. It fetches contract work-location records for their persons and
 * turns each relation into a FileSaveDto, picking the agreed location through getAgreeLocation.
 * initFileByFileSaveDto copies one DTO onto a file and calls updateFileEmpDataByFileSaveDto for
 * the employment fields. Every write passes through setDataEntity, which uses the data model when
 * one is given and otherwise sets the object directly.
 */
package kd.wtc.wtp.business.attfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.HRPIEntityPropertyConst;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 考勤档案自动核心字段业务类
 */
public class AttFileCoreDataService {

    /**
     * Returns the bean registered in the application context rather than constructing a new
     * service.
     */
    public static AttFileCoreDataService getInstance() {
        return WTCAppContextHelper.getBean(AttFileCoreDataService.class);
    }

    /**
     * 根据任职经历id 获取档案保存的信息
     *
     * @param empPosOrgRelIdList 任职经历id
     * @return 档案数据，key 为 depemp_id
     */
    public Map<Long, FileSaveDto> getFileSaveDtoMapByEmpIds(List<Long> empPosOrgRelIdList) {
        // Null or empty input returns an immutable empty map, so callers must not add entries to
        // the result in that case.
        if (CollectionUtils.isEmpty(empPosOrgRelIdList)) {
            return Collections.emptyMap();
        }
        // 任职经历数据
        List<DynamicObject> empPosOrgRelDyListAll =HRPIMServiceImpl.getInstance()
                .listInfoById(empPosOrgRelIdList, "hrpi_empposorgrel");
        // 取得任职经历主任职数据
        List<DynamicObject> empPosOrgRelDyList = empPosOrgRelDyListAll.stream()
                .filter(dy -> dy.getBoolean("isprimary")).collect(Collectors.toList());
        // 取得人员id
        List<Long> personIdList = empPosOrgRelDyList.stream()
                .map(emp -> emp.getLong("person.id")).collect(Collectors.toList());
        // 查询劳动合同工作地信息
        List<DynamicObject> contrWorkLocArr = HRPIMServiceImpl.getInstance()
                .listIntersectBusinessInfo("hrpi_contrworkloc"
                        , StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.CONTRWORKLOC_FIELDS), ","),
                        WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate()
                        , personIdList, null, null);
        // 按照员工分组
        Map<Long, List<DynamicObject>> contrWorkLocArrGroupBy = contrWorkLocArr.stream()
                .collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")));
        // 结果集
        Map<Long, FileSaveDto> fileSaveDtoHashMap = Maps.newHashMapWithExpectedSize(empPosOrgRelDyList.size());
        // Only primary records reach this loop. Contract records are grouped by the employee base
        // data id and looked up by employee.id. If two primary records share a depemp_id, the
        // later one in list order replaces the earlier map entry.
        for (DynamicObject empPosOrgRelDy : empPosOrgRelDyList) {
            FileSaveDto fileSaveDto = new FileSaveDto();
            fileSaveDto.setPersonId(empPosOrgRelDy.getLong("person.id"));
            fileSaveDto.setPersonNumber(empPosOrgRelDy.getString("person.number"));
            fileSaveDto.setPersonName(empPosOrgRelDy.getString("person.name"));
            fileSaveDto.setEmployeeId(empPosOrgRelDy.getLong("employee.id"));
            fileSaveDto.setCmpempId(empPosOrgRelDy.getLong("cmpemp.id"));
            fileSaveDto.setDepempId(empPosOrgRelDy.getLong("depemp.id"));
            fileSaveDto.setAdminOrgId(empPosOrgRelDy.getLong("adminorg.id"));
            fileSaveDto.setCompanyId(empPosOrgRelDy.getLong("company.id"));
            fileSaveDto.setJobId(empPosOrgRelDy.getLong("job.id"));
            fileSaveDto.setPositionId(empPosOrgRelDy.getLong("position.id"));
            fileSaveDto.setManagingScopeId(empPosOrgRelDy.getLong("cmpemp.managingscope.id"));
            fileSaveDto.setWorkPlaceId(empPosOrgRelDy.getLong("workplace.id"));
            Date empPosOrgRelStartDate = empPosOrgRelDy.getDate("startdate");
            fileSaveDto.setEmpStartDate(empPosOrgRelStartDate);
            fileSaveDto.setEmpEndDate(empPosOrgRelDy.getDate("enddate"));
            fileSaveDto.setEmpPosOrgRelId(empPosOrgRelDy.getLong("id"));
            // 放入结果集
            fileSaveDtoHashMap.put(empPosOrgRelDy.getLong("depemp_id"), fileSaveDto);
            // 约定工作地
            List<DynamicObject> contrWorkLocDyList = contrWorkLocArrGroupBy.get(empPosOrgRelDy.getLong("employee.id"));
            // The DTO is already in the map, but it is the same object, so setting the location
            // here still updates the map entry. The value is 0 when no contract record covers the
            // relation's start date.
            long agreedLocationId = getAgreeLocation(contrWorkLocDyList, empPosOrgRelStartDate);
            fileSaveDto.setAgreedLocation(agreedLocationId);
        }
        return fileSaveDtoHashMap;
    }

    /**
     * 获取约定工作地
     *
     * @param contrWorkLocDyList    劳动合同工作地所有数据
     * @param empPosOrgRelStartDate 任职经历开始日期
     * @return 约定工作地id
     */
    private long getAgreeLocation(List<DynamicObject> contrWorkLocDyList, Date empPosOrgRelStartDate) {
        // A null or empty list, meaning the employee has no contract work-location records, yields
        // 0 as "no agreed location".
        if (CollectionUtils.isEmpty(contrWorkLocDyList)) {
            return 0L;
        }
        // The first record in list order whose start/end range contains the relation start date
        // wins. For example, if records A and B both cover that date and A comes first, A's
        // location is returned, so with overlapping ranges the list order decides.
        for (DynamicObject contrWorkLocDy : contrWorkLocDyList) {
            Date dateStart = contrWorkLocDy.getDate("startdate");
            Date dateEnd = contrWorkLocDy.getDate("enddate");
            if (WTCDateUtils.betweenDay(empPosOrgRelStartDate, dateStart, dateEnd)) {
                return contrWorkLocDy.getLong("agreedlocation.id");
            }
        }
        // Reached when no record covers the date; callers still set this 0 as the agreedlocation
        // reference id.
        return 0L;
    }

    /**
     * 初始化 档案实体
     */
    public void initFileByFileSaveDto(FileSaveDto fileSaveDto, DynamicObject fileDynamicObject, IDataModel model) {
        // The new person reference is an empty object that carries only the id. It copies
        // personindexid from the file's current person, so the replacement keeps that value.
        DynamicObject personDy = getDy("hrpi_person", fileSaveDto.getPersonId());
        Object personObj = fileDynamicObject.get("person");
        // The check skips the copy when the person field is null, is not an object, or its type
        // lacks a personindexid property.
        if (personObj instanceof DynamicObject && ((DynamicObject) personObj).getDataEntityType().getProperties().containsKey("personindexid")) {
            personDy.set("personindexid", fileDynamicObject.getLong("person.personindexid"));
        }
        personDy.set("number", fileSaveDto.getPersonNumber());
        // 人员编号
        setDataEntity(model, fileDynamicObject, "personnum", fileSaveDto.getPersonNumber());
        // 人员
        setDataEntity(model, fileDynamicObject, "person", personDy);
        // 姓名
        setDataEntity(model, fileDynamicObject, "name", fileSaveDto.getPersonName());
        // 员工
        setDataEntity(model, fileDynamicObject, "employee", getDy("hrpi_employee", fileSaveDto.getEmployeeId()));
        // 任职经历人员信息
        setDataEntity(model, fileDynamicObject, "cmpemp", getDy("hrpi_cmpemp", fileSaveDto.getCmpempId()));
        // 清空任职经历
        if (model != null) {
            // Both relation references are cleared through the model before
            // updateFileEmpDataByFileSaveDto sets them again. Without a model they are simply
            // overwritten there.
            model.setValue("hrpiempposorgrel", null);
            model.setValue("empposorgrel", null);
        }
        // Sets depemp, the organisation, position and job references and both relation references.
        // workplace and affiliateadminorg are filled only where they are empty.
        updateFileEmpDataByFileSaveDto(fileSaveDto, fileDynamicObject, model);
        // bsed
        setDataEntity(model, fileDynamicObject, "bsed", fileSaveDto.getEmpStartDate());

        // An id of 0 marks a file that has not been saved. Only such files get a start date equal
        // to the employment start and the maximum end date. Existing files keep their range, while
        // bsed is overwritten on every call.
        if (0 == fileDynamicObject.getLong("id")) {
            // 开始时间
            setDataEntity(model, fileDynamicObject, "startdate", fileSaveDto.getEmpStartDate());
            // 结束时间
            setDataEntity(model, fileDynamicObject, "enddate", WTCHisServiceHelper.getMaxEndDate());
        }
    }

    /**
     * 更新档案上员工相关信息
     */
    public void updateFileEmpDataByFileSaveDto(FileSaveDto fileSaveDto, DynamicObject fileDynamicObject, IDataModel model) {
        // 部门员工
        setDataEntity(model, fileDynamicObject, "depemp", getDy("hrpi_depemp", fileSaveDto.getDepempId()));
        // 工作地点
        if (HRObjectUtils.isEmpty(fileDynamicObject.getDynamicObject("workplace")) && fileSaveDto.getWorkPlaceId() != null) {
            // workplace is filled only when the file has none and the DTO holds a non-null id, so
            // a value already on the file is never replaced.
            setDataEntity(model, fileDynamicObject, "workplace", getDy("hbss_workplace", fileSaveDto.getWorkPlaceId()));
        }
        // 挂靠行政组织
        if (HRObjectUtils.isEmpty(fileDynamicObject.getDynamicObject("affiliateadminorg"))) {
            // affiliateadminorg defaults to the administrative organisation id, the same id
            // written to adminorg below, and is set only when empty.
            setDataEntity(model, fileDynamicObject, "affiliateadminorg", getDy("haos_adminorghr", fileSaveDto.getAdminOrgId()));
        }
        // 所属公司
        setDataEntity(model, fileDynamicObject, "company", getDy("haos_adminorghr", fileSaveDto.getCompanyId()));
        // 所属行政组织
        setDataEntity(model, fileDynamicObject, "adminorg", getDy("haos_adminorghr", fileSaveDto.getAdminOrgId()));
        // 岗位
        setDataEntity(model, fileDynamicObject, "position", getDy("hbpm_positionhr", fileSaveDto.getPositionId()));
        // 职位
        setDataEntity(model, fileDynamicObject, "job", getDy("hbjm_jobhr", fileSaveDto.getJobId()));
        // 管控范围 managingscope
        setDataEntity(model, fileDynamicObject, "managingscope", getDy("hbss_managingscope", fileSaveDto.getManagingScopeId()));
        // 约定工作地
        setDataEntity(model, fileDynamicObject, "agreedlocation", getDy("hbss_workplace", fileSaveDto.getAgreedLocation()));
        // 数据源 hrpiempposorgrel
        setDataEntity(model, fileDynamicObject, "hrpiempposorgrel", getDy("hrpi_empposorgrel", fileSaveDto.getEmpPosOrgRelId()));
        // 任职经历
        setDataEntity(model, fileDynamicObject, "empposorgrel", getDy("wtp_depempjob", fileSaveDto.getEmpPosOrgRelId()));
    }

    /**
     * Builds an empty object of the given entity type and sets only its id. Other fields of the
     * reference are not populated here.
     */
    private DynamicObject getDy(String entity, Long id) {
        HRBaseServiceHelper affiliateAdminOrgHelper = new HRBaseServiceHelper(entity);
        DynamicObject dy = affiliateAdminOrgHelper.generateEmptyDynamicObject();
        dy.set("id", id);
        return dy;
    }

    /**
     * With a model the value goes through model.setValue. Otherwise the property is set directly
     * on the file object, so the same callers work with or without a form model.
     */
    private void setDataEntity(IDataModel model, DynamicObject fileDataEntity, String key, Object value) {
        if (model != null) {
            model.setValue(key, value);
        } else {
            fileDataEntity.set(key, value);
        }
    }
}
