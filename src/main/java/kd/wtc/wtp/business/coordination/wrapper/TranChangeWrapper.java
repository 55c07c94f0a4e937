/*
 * Holds the data one person's change carries through the attendance coordination steps: the
 * matched config id, the change code, person and employment snapshots, the effect date, revert
 * targets and per-run results. Coordinations read it; UpdateAttFileCoordination, for example, uses
 * msgSubNo, onlySyncName, hrPiPerson and effectTime. Two getters do more than return a field:
 * getEffectTime normalizes the date on every read, and getSuccessPkIdMap creates its map on
 * demand. All other getters hand back the stored field itself, so any collection is shared with
 * every caller.
 */
package kd.wtc.wtp.business.coordination.wrapper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sdk.wtc.wtp.business.coordination.CoreCoordinationParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.common.model.coordination.CoordinationConfigModel;

/**
 * 查询考勤异动信息包装
 */
public class TranChangeWrapper implements Serializable {
    /**
     * Fixes the serialized form's version id; changing it makes wrappers serialized under the old
     * id fail to read back.
     */
    private static final long serialVersionUID = 8991848334833129299L;
    /**
     * Sized for the eleven entity names added in the static block below. It is static, so one set
     * is shared by all wrappers rather than held per instance.
     */
    public static final Set<String> ATTEND_NEED_ENTITY_SET = Sets.newHashSetWithExpectedSize(11);

    static {
        ATTEND_NEED_ENTITY_SET.add("hrpi_person");
        ATTEND_NEED_ENTITY_SET.add("hrpi_pertsprop");
        ATTEND_NEED_ENTITY_SET.add("hrpi_pernontsprop");
        ATTEND_NEED_ENTITY_SET.add("hrpi_employee");
        ATTEND_NEED_ENTITY_SET.add("hrpi_empentrel");
        ATTEND_NEED_ENTITY_SET.add("hrpi_trialperiod");
        ATTEND_NEED_ENTITY_SET.add("hrpi_empjobrel");
        ATTEND_NEED_ENTITY_SET.add("hrpi_cmpemp");
        ATTEND_NEED_ENTITY_SET.add("hrpi_contrworkloc");
        ATTEND_NEED_ENTITY_SET.add("hrpi_empposorgrel");
        ATTEND_NEED_ENTITY_SET.add("hrpi_fertilityinfo");
    }


	private String errMsg;
	/** 创建任务异常提示信息 */
	private String createErrMsg;
	private String createTaskErrTipsType;
	/** 匹配成功后的方案id */
	private long configId;
	/** 需要比对的所有字段标识 */
	private Map<String, Map<String, Object>> changeAll;
	/** 需要使用到考勤业务字段标识 */
	private List<Map<String, Object>> attendNeedChange;
	/** 异动编码 */
	private String msgSubNo;
	/** 人员id */
	private long personId;
	/** 人员信息id */
	private long personIndexId;
	/** 当前人员属性最新信息 */
	private Map<String, Object> hrPiPerson;
	/** 人员在职经历最新信息 */
	private List<Map<String, Object>> empPosOrgRelList;
	/** 操作日期后员工任职经历id */
	private long newEmpPosOrgRelId;
	/** 操作日期后员工异动经历 */
	private Map<String, Object> newEmpPosOrgChgRel;
	/** 操作日期后员工任职经历 */
	private Map<String, Object> newEmpPosOrgRel;
	/** 异动生效日期 */
	private Date effectTime;
	/** 操作日期后实际组织id */
	private long newOrgId;
	private String logNo;
	/** 人员信息变更主键 */
	private long msgActionId;
	/** 撤销当前关闭的考勤档案主键 */
	private long revertAttFileBoId;
	private Date revertAttFileEndDate;

	// 考勤档案特有参数
	private List<CoordinationConfigModel> coordinationConfigModelList;
	/**
	 * When true, UpdateAttFileCoordination patches only the name on the current file for
	 * PERSON_ATTACHE_INFO_MDF and routes execution to its name-sync path. It defaults to false.
	 */
	private boolean onlySyncName;
	private boolean ignoreExecutionStatusFail;

	/** 考勤规则撤销后数据 */
	private Map<String, Object> rollbackResult;
	/**
	 * Read through getSuccessPkIdMap, which replaces a null or empty value with a new map, so this
	 * field may be null until first read.
	 */
	private Map<String, List<Object>> successPkIdMap;
	private CoreCoordinationParam coreCoordinationParam;

	public Date getRevertAttFileEndDate() {
		return revertAttFileEndDate;
	}

	public void setRevertAttFileEndDate(Date revertAttFileEndDate) {
		this.revertAttFileEndDate = revertAttFileEndDate;
	}

	public long getRevertAttFileBoId() {
		return revertAttFileBoId;
	}

	public void setRevertAttFileBoId(long revertAttFileBoId) {
		this.revertAttFileBoId = revertAttFileBoId;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getCreateErrMsg() {
		return createErrMsg;
	}

	public void setCreateErrMsg(String createErrMsg) {
		this.createErrMsg = createErrMsg;
	}

	public long getConfigId() {
		return configId;
	}

	public void setConfigId(long configId) {
		this.configId = configId;
	}

	/**
	 * Returns the stored map itself, so a caller that changes it changes the wrapper's state.
	 */
	public Map<String, Map<String, Object>> getChangeAll() {
        return changeAll;
    }

    public void setChangeAll(Map<String, Map<String, Object>> changeAll) {
        this.changeAll = changeAll;
    }

    public List<Map<String, Object>> getAttendNeedChange() {
        return attendNeedChange;
    }

    public void setAttendNeedChange(List<Map<String, Object>> attendNeedChange) {
        this.attendNeedChange = attendNeedChange;
    }

    public String getMsgSubNo() {
        return msgSubNo;
    }

    public void setMsgSubNo(String msgSubNo) {
        this.msgSubNo = msgSubNo;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

	public long getPersonIndexId() {
		return personIndexId;
	}

	public void setPersonIndexId(long personIndexId) {
		this.personIndexId = personIndexId;
	}

	public Map<String, Object> getHrPiPerson() {
        return hrPiPerson;
    }

    public void setHrPiPerson(Map<String, Object> hrPiPerson) {
        this.hrPiPerson = hrPiPerson;
    }

    public List<Map<String, Object>> getEmpPosOrgRelList() {
        return empPosOrgRelList;
    }

    public void setEmpPosOrgRelList(List<Map<String, Object>> empPosOrgRelList) {
        this.empPosOrgRelList = empPosOrgRelList;
    }

    public long getNewEmpPosOrgRelId() {
        return newEmpPosOrgRelId;
    }

    public void setNewEmpPosOrgRelId(long newEmpPosOrgRelId) {
        this.newEmpPosOrgRelId = newEmpPosOrgRelId;
    }

    public Map<String, Object> getNewEmpPosOrgChgRel() {
        return newEmpPosOrgChgRel;
    }

    public void setNewEmpPosOrgChgRel(Map<String, Object> newEmpPosOrgChgRel) {
        this.newEmpPosOrgChgRel = newEmpPosOrgChgRel;
    }

    public Map<String, Object> getNewEmpPosOrgRel() {
        return newEmpPosOrgRel;
    }

    public void setNewEmpPosOrgRel(Map<String, Object> newEmpPosOrgRel) {
        this.newEmpPosOrgRel = newEmpPosOrgRel;
    }

	/**
	 * Normalizes through WTCDateUtils.getZeroDate on each read, so the value read can differ from
	 * the value set. A null stays null and is never passed to the util.
	 */
	public Date getEffectTime() {
		if (effectTime == null) {
			return null;
		}
		return WTCDateUtils.getZeroDate(effectTime);
	}

	public void setEffectTime(Date effectTime) {
		this.effectTime = effectTime;
	}

	public long getNewOrgId() {
		return newOrgId;
	}

	public void setNewOrgId(long newOrgId) {
		this.newOrgId = newOrgId;
	}

	public String getLogNo() {
		return logNo;
	}

	public void setLogNo(String logNo) {
		this.logNo = logNo;
	}

	public long getMsgActionId() {
		return msgActionId;
	}

	public void setMsgActionId(long msgActionId) {
		this.msgActionId = msgActionId;
	}

	public List<CoordinationConfigModel> getCoordinationConfigModelList() {
		return coordinationConfigModelList;
	}

	public void setCoordinationConfigModelList(List<CoordinationConfigModel> coordinationConfigModelList) {
		this.coordinationConfigModelList = coordinationConfigModelList;
	}

	/**
	 * The flag is read with a get prefix rather than is, so callers must use getOnlySyncName.
	 */
	public boolean getOnlySyncName() {
		return onlySyncName;
	}

	public void setOnlySyncName(boolean onlySyncName) {
		this.onlySyncName = onlySyncName;
	}

	public String getCreateTaskErrTipsType() {
		return createTaskErrTipsType;
	}

	public void setCreateTaskErrTipsType(String createTaskErrTipsType) {
		this.createTaskErrTipsType = createTaskErrTipsType;
	}

	public Map<String, Object> getRollbackResult() {
		return rollbackResult;
	}

	public void setRollbackResult(Map<String, Object> rollbackResult) {
		this.rollbackResult = rollbackResult;
	}

	public boolean isIgnoreExecutionStatusFail() {
		return ignoreExecutionStatusFail;
	}

	public void setIgnoreExecutionStatusFail(boolean ignoreExecutionStatusFail) {
		this.ignoreExecutionStatusFail = ignoreExecutionStatusFail;
	}

	/**
	 * Never returns null. A null or empty map is swapped for a new one sized for 16 and stored, so
	 * entries put into the returned map persist. An empty map passed to the setter is discarded on
	 * the next read: after setSuccessPkIdMap(m) with m empty, this returns a different object than
	 * m.
	 */
	public Map<String, List<Object>> getSuccessPkIdMap() {
		if (WTCCollections.isEmpty(successPkIdMap)) {
			successPkIdMap = Maps.newHashMapWithExpectedSize(16);
		}
		return successPkIdMap;
	}

	/**
	 * Stores the given map as is. A null is accepted, because the getter rebuilds the map on read.
	 */
	public void setSuccessPkIdMap(Map<String, List<Object>> successPkIdMap) {
		this.successPkIdMap = successPkIdMap;
	}

	public CoreCoordinationParam getCoreCoordinationParam() {
		return coreCoordinationParam;
	}

	public void setCoreCoordinationParam(CoreCoordinationParam coreCoordinationParam) {
		this.coreCoordinationParam = coreCoordinationParam;
	}
}
