/*
 * Builds the attendance file record (wtp_attfilebase) for one person change by running
 * coordination rules, then saves it. dataMapping starts from an empty file and copies the person's
 * current file into it when one exists. It collects scene input values from HR person services and
 * from an expansion plugin into one parameter map, and lets CoordinationService match rules that
 * fill the file. It then sets org, dates, number and dependency type according to whether the
 * change is an entry, a cross-org transfer or another change, and returns the file under ATT_FILE.
 * coordinationExecute reads that map and repeats the same three-way test to choose between
 * newAttFile and updateAttFile.
 */
package kd.wtc.wtp.business.coordination.impl;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.wtc.wtp.business.coordination.CoordinationExpandParam;
import kd.sdk.wtc.wtp.business.coordination.CoordinationExpandService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HSPMServiceImpl;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.coordination.CoordinationService;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.model.coordination.CoordinationConfigModel;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import kd.wtc.wtp.enums.coordination.AttCardTypeEnum;
import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;

/**
 * 员工信息协调的实现类 规则类
 */
public class RuleCoordination extends AttFileCoordination {

    /**
     * 由本类直接查询的实体，其余实体交由扩展服务填充
     */
    private static final Set<String> REG_ENTITY = Sets.newHashSetWithExpectedSize(8);

    /**
     * Service name given to HRPlugInProxyFactory when callEntryPointFillParamMap builds the
     * expansion plugin proxy.
     */
    private static final String COORDINATION_EXP_SERVICE = "kd.sdk.wtc.wtp.business.coordination.CoordinationExpandService";

    /**
     * Logger used by every step; each costly JSON dump of maps and objects is guarded by
     * isInfoEnabled.
     */
    private static final Log LOG = LogFactory.getLog(RuleCoordination.class);

    static {
        // Every scene entity is still queried by callInterfaceFillParamMap. Membership here only
        // decides whether plugin values for that entity key are accepted. hrpi_managingscope has a
        // query branch but is not listed, so plugin values for it are also accepted.
        REG_ENTITY.add("hrpi_pernontsprop");
        REG_ENTITY.add("hrpi_empentrel");
        REG_ENTITY.add("hrpi_empposorgrel");
        REG_ENTITY.add("hrpi_cmpemp");
        REG_ENTITY.add("hrpi_empjobrel");
        REG_ENTITY.add("hrpi_trialperiod");
        REG_ENTITY.add("hrpi_laborrelrecord");
        REG_ENTITY.add("hspm_ermanfile");
    }

    /**
     * 数据映射
     *
     * @param dy 用于规则获取的队形
     * @param tranChangeWrapper 信息元组
     */
    @Override
    public Map<String, List<DynamicObject>> dataMapping(DynamicObject dy, TranChangeWrapper tranChangeWrapper) {
        // key-value:实体标识-对象列表
        Map<String, List<DynamicObject>> dyMap = Maps.newHashMapWithExpectedSize(1);

        // 获取协调场景的输入参数
        Map<String, Set<String>> sceneInputParam = CoordinationService.getInstance().getSceneInputParam();

        // The guard keeps the scene map from being serialized when info logging is off.
        if (LOG.isInfoEnabled()) {
            LOG.info("longNo: {}, dataMapping sceneInputParam: {}", tranChangeWrapper.getLogNo(),
                    SerializationUtils.toJsonString(sceneInputParam));
        }

        // Collects only scene entities outside REG_ENTITY. callEntryPointFillParamMap copies a
        // plugin value into paramMap only for keys found here.
        Map<String, Set<String>> entryPointInputParam = Maps.newHashMapWithExpectedSize(8);

        // The new file starts empty. initCurrentFile returns null when the person has no current
        // file, and in that case nothing is copied.
        HRBaseServiceHelper attFileServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject newAttFile = attFileServiceHelper.generateEmptyDynamicObject();
        // 获取当前信息元组对应的考勤档案有效信息
        DynamicObject currentAttFile = initCurrentFile(tranChangeWrapper);
        // 当前有考勤档定，则需要拷贝所有属性
        if (currentAttFile != null) {
            // 拷贝历史属性
            HRDynamicObjectUtils.copy(currentAttFile, newAttFile, WTCHisServiceHelper.getHisIgnoreKeysSet());
        }

        // The helper receives the new file and returns a FileSaveDto. Its admin org id is used
        // further down for affiliateadminorg in every branch.
        FileSaveDto fileSaveDto = CoordinationHelper.getInstance().fillEmpPosOrgRelInfo(tranChangeWrapper, newAttFile);

        // Clears four rule-driven fields that may have been copied from the current file, so rule
        // matching starts from empty. resetBaseInfoData may later restore some of them from the
        // current file.
        newAttFile.set("dependency",null);
        newAttFile.set("empgroup",null);
        newAttFile.set("atttag",null);
        newAttFile.set("workplace",null);

        //当前场景有入参时才进行协调项的返回
        if (WTCCollections.isNotEmpty(sceneInputParam)) {

            // Maps an entity key to the first record found for it, or to a plugin value.
            // currentLogOrgId is added after these.
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(8);

            // Each entity is queried directly. Entities outside REG_ENTITY are also recorded here
            // for the plugin step that follows the loop.
            sceneInputParam.forEach((entity, fieldSet) -> {

                if (!REG_ENTITY.contains(entity)) {
                    //不由本类直接查询的实体放入扩展服务入参中
                    entryPointInputParam.put(entity, fieldSet);
                }

                //根据实体、需要返回字段、查询基础信息
                this.callInterfaceFillParamMap(entity, fieldSet, tranChangeWrapper, currentAttFile, paramMap);

            });
            //通过扩展服务补充参数
            this.callEntryPointFillParamMap(entryPointInputParam, tranChangeWrapper, paramMap);

            if (LOG.isInfoEnabled()) {
                LOG.info("longNo: {}, callCoordinationMatchRes  paramMap: {}, tranChangeWrapper.getConfigId() = {}",
                        tranChangeWrapper.getLogNo(), SerializationUtils.toJsonString(paramMap),
                        tranChangeWrapper.getConfigId());
            }
            // Added after the log line above, so the logged map does not show this key. The value
            // is the org id of the incoming dy, not of the person.
            paramMap.put("currentLogOrgId", WTCDynamicObjectUtils.getBaseDataId(dy,"org"));

            // Rule matching receives the config id, the collected parameters and the prepared
            // file. The object returned under "data" replaces newAttFile for all later steps.
            Map<String, Object> coordinationMatchRes = CoordinationService.getInstance()
                    .getCoordinationMatchRes(tranChangeWrapper.getConfigId(), paramMap, newAttFile);

            newAttFile = (DynamicObject) coordinationMatchRes.get("data");

            if (LOG.isInfoEnabled()) {
                LOG.info("longNo: {}, callCoordinationMatchRes  newAttFile: {}", tranChangeWrapper.getLogNo(),
                        SerializationUtils.toJsonString(newAttFile));
            }
        }
        // After matching, card holds a card-type code rather than a card number. The SAMEJOBNUMBER
        // code is replaced by the person's number, and any other non-empty code is set to null.
        // Example: with the SAMEJOBNUMBER code and a person number of E001, card becomes E001.
        if (WTCStringUtils.isNotEmpty(newAttFile.getString("card"))) {
            String card = newAttFile.getString("card");
            if (AttCardTypeEnum.SAMEJOBNUMBER.getCode().equals(card)) {
                newAttFile.set("card", tranChangeWrapper.getHrPiPerson().get("number"));
            } else {
                newAttFile.set("card", null);
            }
        }

        if (LOG.isInfoEnabled()) {
            AttFileHelper.logAttFileField(newAttFile, "dataMapping1",LOG);
        }

        // Loaded from haos_adminorghr using the dto returned earlier, so every branch below keeps
        // it.
        newAttFile.set("affiliateadminorg", CoordinationHelper.getInstance().getDy("haos_adminorghr",fileSaveDto.getAdminOrgId()));

        // The same entry test on msgSubNo is used in coordinationExecute, so mapping and saving
        // take matching branches.
        if (CoordinationHelper.getInstance().checkIfEntry(tranChangeWrapper.getMsgSubNo())) {
            //入职
            CoordinationHelper.getInstance().fillEntryStartDate(newAttFile, tranChangeWrapper);
            // Rules leave only an atttag id. This call replaces it with the full wtbd_attendtag
            // object.
            this.initAttTagDy(newAttFile);

            // Marks the file as an all-file of file type A, owned by the new org.
            newAttFile.set("type", FileTypeEnum.ALLFILE.getFileType());
            newAttFile.set("filetype", "A");
            newAttFile.set("org", CoordinationHelper.getInstance().getDy("bos_org",tranChangeWrapper.getNewOrgId()));

            // Looks up the person's hspm_ermanfile detail for the depemp_id of the new employment
            // relation. Only the first row is read. A null or 0 dependencytype_id falls back to
            // the hbss_depcytype record with id 1010.
            List<Map<String, Object>> hsPmErManFileList = this
                    .callHsPmErManFile(tranChangeWrapper.getPersonId(),
                            (Long) tranChangeWrapper.getNewEmpPosOrgRel().get("depemp_id"));

            if (WTCCollections.isNotEmpty(hsPmErManFileList)) {
                Map<String, Object> hsPmErManFile = hsPmErManFileList.get(0);
                Object dependencyTypeIdObj = hsPmErManFile.get("dependencytype_id");
                if (dependencyTypeIdObj != null && !dependencyTypeIdObj.equals(0L)) {
                    newAttFile.set("dependencytype", CoordinationHelper.getInstance().getDy("hbss_depcytype",
                            (Long) hsPmErManFile.get("dependencytype_id")));
                } else {
                    //默认全职
                    newAttFile.set("dependencytype", CoordinationHelper.getInstance().getDy("hbss_depcytype",1010L));
                }
            }

            //依赖关系仍为空时默认全职
            if(newAttFile.get("dependencytype")==null){
                // Covers an empty query result, and any earlier path that left dependencytype
                // unset.
                newAttFile.set("dependencytype", CoordinationHelper.getInstance().getDy("hbss_depcytype",1010L));
            }
            // Runs last in the entry branch, after dates, org, tag and dependency type are already
            // on the file.
            CoordinationHelper.getInstance().callEntryPoint(newAttFile, tranChangeWrapper);
        } else if (currentAttFile != null
                && tranChangeWrapper.getNewOrgId() != WTCDynamicObjectUtils.getBaseDataId(currentAttFile, "org")) {
            //调岗且跨组织
            newAttFile.set("startdate", tranChangeWrapper.getEffectTime());
            // Cross-org transfer: same tag, type and org handling as an entry, but the start date
            // is the change's effective time.
            this.initAttTagDy(newAttFile);
            //需要重新生成编号
            newAttFile.set("number", null);
            // Even though the file was copied from the current one, it is re-marked as an all-file
            // of type A under the new org.
            newAttFile.set("type", FileTypeEnum.ALLFILE.getFileType());
            newAttFile.set("filetype", "A");
            newAttFile.set("org", CoordinationHelper.getInstance().getDy("bos_org",tranChangeWrapper.getNewOrgId()));
        } else {
            // Any other change keeps the current file's start date. bsed becomes the effective
            // time and bsled takes the current file's end date. Example: effective on the 10th
            // with a current end date of the 31st gives bsed = the 10th and bsled = the 31st.
            // Without a current file, only bsed is set.
            newAttFile.set("bsed", tranChangeWrapper.getEffectTime());
            if (currentAttFile != null) {
                newAttFile.set("startdate", currentAttFile.getDate("startdate"));
                newAttFile.set("bsled", currentAttFile.getDate("enddate"));
            }
        }

        if (LOG.isInfoEnabled()) {
            AttFileHelper.logAttFileField(newAttFile, "dataMapping2",LOG);
        }

        // resetBaseInfoData runs after this call, so the values it restores are the ones the file
        // keeps.
        CoordinationService.getInstance().initNoMatchRules(newAttFile, tranChangeWrapper);

        this.resetBaseInfoData(currentAttFile, newAttFile, tranChangeWrapper);

        // A single-element list under ATT_FILE. coordinationExecute reads only this key.
        dyMap.put(AttFileCoordination.ATT_FILE, Collections.singletonList(newAttFile));

        return dyMap;
    }



    /**
     * Restores a field from the current file for configs of type EMPGROUP, DEPENDENC, WORKPLACE or
     * ATTTAG, and only when setEmpty is exactly Boolean.FALSE. A null setEmpty, another config
     * type or a missing current file leaves the rule result, which is possibly the null set
     * earlier. The field name comes from getRightDependencyFieldStr for the config's code.
     */
    private void resetBaseInfoData(DynamicObject currentAttFile, DynamicObject newAttFile,
        TranChangeWrapper tranChangeWrapper) {
        List<CoordinationConfigModel> list = tranChangeWrapper.getCoordinationConfigModelList();
        for (CoordinationConfigModel model : list) {
            CoordinationConfTypeEnums confTypeEnums = model.getCoordinationConfTypeEnums();
            if (CoordinationConfTypeEnums.EMPGROUP == confTypeEnums || CoordinationConfTypeEnums.DEPENDENC == confTypeEnums
                || CoordinationConfTypeEnums.WORKPLACE == confTypeEnums
                || CoordinationConfTypeEnums.ATTTAG == confTypeEnums) {
                Boolean setEmpty = model.getSetEmpty();
                if (Boolean.FALSE.equals(setEmpty) && currentAttFile!=null) {
                    String fieldStr = CoordinationConfTypeEnums
                        .getRightDependencyFieldStr(confTypeEnums.getCode());
                    newAttFile.set(fieldStr, currentAttFile.get(fieldStr));
                }
            }
        }
    }

    /**
     * 将考勤标签ID转成动态对象
     */
    private void initAttTagDy(DynamicObject newAttFile) {

        // An id of 0 means no tag was set, and the field is then left unchanged.
        long id = WTCDynamicObjectUtils.getBaseDataId(newAttFile, "atttag");

        if (id != 0L) {
            HRBaseServiceHelper attendTagService = new HRBaseServiceHelper("wtbd_attendtag");
            DynamicObject dynamicObject = attendTagService.loadSingle(id);
            newAttFile.set("atttag", dynamicObject);
        }
    }

    /**
     * entryPoint 加载数据
     */
    private void callEntryPointFillParamMap(Map<String, Set<String>> entryPointInputParam,
        TranChangeWrapper tranChangeWrapper, Map<String, Object> paramMap) {

        // The plugin receives only the person id and the new employment relation id, not the
        // requested field names.
        CoordinationExpandParam expandParam = new CoordinationExpandParam();
        expandParam.setPersonId(tranChangeWrapper.getPersonId());
        expandParam.setEmpPosOrgRelId(tranChangeWrapper.getNewEmpPosOrgRelId());

        // 通过扩展插件获取场景输入参数
        HRPluginProxy<CoordinationExpandService> pluginProxy = HRPlugInProxyFactory.create(null, CoordinationExpandService.class, COORDINATION_EXP_SERVICE, null);

        // When several plugin results are returned, only the first map is used below.
        List<Map<String, Object>> expMapList = pluginProxy.callReplace(expandService -> expandService.genCoordinationSceneExpand(expandParam));

        // A null or empty result leaves paramMap as filled by the direct queries.
        if (CollectionUtils.isEmpty(expMapList)) {
            return;
        }
        LOG.info("CoordinationExpandService,found expand scene input param");
        Map<String, Object> expMap = expMapList.get(0);
        // Copies only keys requested in entryPointInputParam. A copied value overwrites any entry
        // the direct query put under the same key. Example: if the plugin returns hrpi_x and
        // hrpi_pernontsprop, and only hrpi_x is requested, then only hrpi_x is copied.
        for (Map.Entry<String, Object> entry : expMap.entrySet()) {
            if (!entryPointInputParam.containsKey(entry.getKey())) {
                continue;
            }
            paramMap.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 从基础服务中获取实体对应的字段值
     *
     * @param entity HR基础服务中服务实体
     * @param fieldSet 需要获取的字段列表
     * @param tranChangeWrapper 信息元组
     * @param paramMap 保存查询出的数据
     */
    private void callInterfaceFillParamMap(String entity, Set<String> fieldSet,
        TranChangeWrapper tranChangeWrapper, DynamicObject currentAttFile, Map<String, Object> paramMap) {

        // Queries always cover this one person. The field names are comma-joined, so an empty
        // fieldSet gives an empty string and skips every branch below.
        List<Long> personIdList = Collections.singletonList(tranChangeWrapper.getPersonId());
        Date effectTime = tranChangeWrapper.getEffectTime(); // 生效日期
        HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
        String properties = String.join(",", fieldSet);

        // 个人非任职属性
        if ("hrpi_pernontsprop".equals(entity) && StringUtils.isNotEmpty(properties)) {
            // Filtered by person only, with no date range; the first row is kept.
            DynamicObject[] perNotPropArr = HRPIMServiceImpl.getInstance().listFieldsFilterInfo(properties,
                    new QFilter("person.id", "in", personIdList),
                    "hrpi_pernontsprop");
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, perNotPropArr = {}", SerializationUtils.toJsonString(perNotPropArr));
            }
            if (perNotPropArr != null && perNotPropArr.length > 0) {
                paramMap.put("hrpi_pernontsprop", perNotPropArr[0]);
            }
        }

        // 任职异动
        if ("hrpi_empentrel".equals(entity) && StringUtils.isNotEmpty(properties)) {
            // Passing effectTime as both start and end selects records whose validity overlaps
            // that single day; only the first is kept. The other date-based branches below work
            // the same way.
            List<DynamicObject> empentrelArr = hrpimService.listIntersectBusinessInfo(
                    "hrpi_empentrel", properties, effectTime, effectTime, personIdList,
                    null, null);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, empentrelArr = {}", SerializationUtils.toJsonString(empentrelArr));
            }
            if (WTCCollections.isNotEmpty(empentrelArr)) {
                paramMap.put("hrpi_empentrel", empentrelArr.get(0));
            }
        }

        // 人员任岗关系
        if ("hrpi_empposorgrel".equals(entity) && StringUtils.isNotEmpty(properties)) {
            List<DynamicObject> empPosOrgRelArr = hrpimService.listIntersectBusinessInfo(
                "hrpi_empposorgrel", properties, effectTime, effectTime, personIdList,
                null, null);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, empPosOrgRelArr = {}", SerializationUtils.toJsonString(empPosOrgRelArr));
            }
            if (WTCCollections.isNotEmpty(empPosOrgRelArr)) {
                paramMap.put("hrpi_empposorgrel", empPosOrgRelArr.get(0));
            }
        }

        // 管理范围
        if ("hrpi_managingscope".equals(entity) && StringUtils.isNotEmpty(properties)) {
            // Stored under hrpi_managingscope. Because that key is not in REG_ENTITY, a plugin
            // value for it can overwrite this one.
            List<DynamicObject> cpmepmArr = hrpimService.listIntersectBusinessInfo(
                    "hrpi_managingscope", properties, effectTime, effectTime, personIdList, null,
                    null);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, cpmepmArr = {}", SerializationUtils.toJsonString(cpmepmArr));
            }
            if (WTCCollections.isNotEmpty(cpmepmArr)) {
                paramMap.put("hrpi_managingscope", cpmepmArr.get(0));
            }
        }

        // 任职经历
        if ("hrpi_empjobrel".equals(entity) && StringUtils.isNotEmpty(properties)) {
            List<DynamicObject> empJobRelArr = hrpimService.listIntersectBusinessInfo(
                "hrpi_empjobrel", properties, effectTime, effectTime, personIdList,
                    null, null);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, empJobRelArr = {}", SerializationUtils.toJsonString(empJobRelArr));
            }
            if (WTCCollections.isNotEmpty(empJobRelArr)) {
                paramMap.put("hrpi_empjobrel", empJobRelArr.get(0));
            }
        }

        // 试用期
        if ("hrpi_trialperiod".equals(entity) && StringUtils.isNotEmpty(properties)) {
            // Uses the min-to-max end date range instead of the effective time, so trial periods
            // from any part of the history can match; the first returned is kept.
            List<DynamicObject> trialPeriodArr = hrpimService.listIntersectBusinessInfo("hrpi_trialperiod",
                    properties, WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(),
                    personIdList, null, null);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, trialPeriodArr = {}", SerializationUtils.toJsonString(trialPeriodArr));
            }
            if (WTCCollections.isNotEmpty(trialPeriodArr)) {
                paramMap.put("hrpi_trialperiod", trialPeriodArr.get(0));
            }
        }

        // 合同经历
        if ("hrpi_laborrelrecord".equals(entity) && StringUtils.isNotEmpty(properties)) {
            List<DynamicObject> laborrelrecordArr = hrpimService.listIntersectBusinessInfo(
                    "hrpi_laborrelrecord", properties, effectTime, effectTime, personIdList,
                    null, null);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, laborrelrecordArr = {}", SerializationUtils.toJsonString(laborrelrecordArr));
            }
            if (WTCCollections.isNotEmpty(laborrelrecordArr)) {
                paramMap.put("hrpi_laborrelrecord", laborrelrecordArr.get(0));
            }
        }

        // 外部服务接口查询
        // 人员人力信息
        if ("hspm_ermanfile".equals(entity) && StringUtils.isNotEmpty(properties)) {
            // 接口参数为业务组织人员，不加历史
            long depEmpId = 0;
            // depEmpId comes from the new employment relation when there is one, otherwise from
            // the current file's depemp.id, otherwise it stays 0.
            if (tranChangeWrapper.getNewEmpPosOrgRel() != null) {
                depEmpId = (Long) tranChangeWrapper.getNewEmpPosOrgRel().get("depemp_id");
            } else if(currentAttFile != null) {
                depEmpId = currentAttFile.getLong("depemp.id");
            }
            List<Map<String, Object>> dataList = this
                .callHsPmErManFile(tranChangeWrapper.getPersonId(), depEmpId);
            if (LOG.isInfoEnabled()) {
                LOG.info("callInterfaceFillParamMap, dataList = {}", SerializationUtils.toJsonString(dataList));
            }
            if (WTCCollections.isNotEmpty(dataList)) {
                Map<String, Object> erManFileMap = dataList.get(0);
                // Builds an empty hspm_ermanfile object. Only dependency (from bd_country),
                // dependencytype and empgroup are filled, each loaded from the row's matching _id
                // column. Any other requested field stays empty.
                HRBaseServiceHelper erManFileServiceHelper = new HRBaseServiceHelper("hspm_ermanfile");
                DynamicObject erManFileDy = erManFileServiceHelper.generateEmptyDynamicObject();
                fieldSet.forEach(field -> {
                    if ("dependency".equals(field)) {
                        erManFileDy.set(field,
                                CoordinationHelper.getInstance().getDy("bd_country", (Long) erManFileMap.get(field
                                        + "_id")));
                    } else if ("dependencytype".equals(field)) {
                        erManFileDy.set(field,
                            CoordinationHelper.getInstance().getDy("hbss_depcytype", (Long) erManFileMap.get(field + "_id")));
                    } else if ("empgroup".equals(field)) {
                        erManFileDy.set(field,
                            CoordinationHelper.getInstance().getDy("hbss_empgroup", (Long) erManFileMap.get(field + "_id")));
                    }
                });
                paramMap.put("hspm_ermanfile", erManFileDy);
            }
        }
    }

    /**
     * Shared by the entry branch of dataMapping and the hspm_ermanfile branch of
     * callInterfaceFillParamMap.
     */
    private List<Map<String, Object>> callHsPmErManFile(long personId, long depEmpId) {
        return HSPMServiceImpl.getInstance()
            .queryErManFileDetail(personId, depEmpId);
    }

    /**
     * 根据规则匹配结果更新/创建信息
     *
     * @param tranChangeWrapper 信息元组
     * @param dyMap 规则自匹配后到考勤档案对象
     * @return 底层对象的执行结果
     */
    @Override
    public List<OperationResult> coordinationExecute(DynamicObject dy, TranChangeWrapper tranChangeWrapper,
        Map<String, List<DynamicObject>> dyMap) {

        // Holds at most one OperationResult, since exactly one branch below adds to it.
        List<OperationResult> resultList = Lists.newArrayListWithExpectedSize(1);
        // The current file is loaded again here rather than passed in from dataMapping, so the
        // branch test uses fresh data.
        DynamicObject currentAttFile = initCurrentFile(tranChangeWrapper);
        if (WTCCollections.isNotEmpty(dyMap)) {
            List<DynamicObject> dynamicObjects = dyMap.get(AttFileCoordination.ATT_FILE);
            // A missing or empty ATT_FILE list returns the empty result without saving anything.
            if (WTCCollections.isEmpty(dynamicObjects)) {
                return resultList;
            }

            if (LOG.isInfoEnabled()) {
                LOG.info("longNo: {}, coordinationExecute  newAttFile: {}", tranChangeWrapper.getLogNo(),
                        SerializationUtils.toJsonString(dynamicObjects));
            }

            // When msgSubNo is non-empty, it is stamped as sourcetype on every object before
            // saving.
            if (WTCStringUtils.isNotEmpty(tranChangeWrapper.getMsgSubNo())) {
                for (DynamicObject dynamicObject : dynamicObjects) {
                    dynamicObject.set("sourcetype", tranChangeWrapper.getMsgSubNo());
                }
            }

            // Mirrors the branch test in dataMapping. Entry and cross-org transfer both go to
            // newAttFile, and every other case goes to updateAttFile.
            if (CoordinationHelper.getInstance().checkIfEntry(tranChangeWrapper.getMsgSubNo())) {
                //入职
                resultList.add(this.newAttFile(dynamicObjects, dy, tranChangeWrapper));
            } else if (currentAttFile != null
                    && tranChangeWrapper.getNewOrgId() != WTCDynamicObjectUtils.getBaseDataId(currentAttFile, "org")) {
                //跨组织调岗
                resultList.add(this.newAttFile(dynamicObjects, dy, tranChangeWrapper));
            } else {
                resultList.add(updateAttFile(dynamicObjects, dy, tranChangeWrapper));
            }
        }
        // Empty when dyMap is null or empty.
        return resultList;
    }
}
