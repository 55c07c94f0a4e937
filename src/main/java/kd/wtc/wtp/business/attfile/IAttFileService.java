package kd.wtc.wtp.business.attfile;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.wtc.wtbs.common.bill.BusitripBillQueryParam;
import kd.wtc.wtbs.common.bill.OtBillQueryParam;
import kd.wtc.wtbs.common.bill.SupSignBillQueryParam;
import kd.wtc.wtbs.common.bill.VaBatchBillQueryParam;
import kd.wtc.wtbs.common.bill.VaBillQueryParam;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;

/**
 * Entry points for attendance files: saving and updating them, opening their pages, distributing
 * them into attendance ranges, and querying the trip, leave-cancel, overtime, sign-card, outing
 * and batch leave bills of their schedules. The two querySignCardsData overloads differ: one adds
 * a date window and the needFilter switch. The two attFileRevise overloads differ only in naming
 * the change event type.
 */
public interface IAttFileService {

	/**
	 * 固化考勤档案及数据
	 * @param sourceAttFiles
	 * @param bizId 业务主键
	 */
	List<Map<String, String>> addAttFile(DynamicObject[] sourceAttFiles, Long bizId);
	
	/**
	 * 更新考勤档案及数据
	 * @param sourceAttFiles
	 * @param bizId 业务主键
	 * @param needCheckAtfLock 是否需要判断考勤档案锁
	 */
	void updateAttFile(DynamicObject[] sourceAttFiles, Long bizId, boolean needCheckAtfLock, boolean recuFlag);
	
	/**
	 * 打开考勤档案头
	 * @param view
	 * @param attFileId
	 * @param attFileVId
	 * @param pageId
	 */
	void openFileHeader(IFormView view, Long attFileId, Long attFileVId, String pageId);
	
	/**
	 * 打开考勤档案明细
	 * @param view
	 * @param params
	 * @param pageId
	 */
	void openFileSchedule(IFormView view, Map<String, Object> params, String pageId);
	
	/**
	 * 更新考勤档案的名称 
	 * @param sourceAttFiles
	 */
	void updateFileName(List<DynamicObject> sourceAttFiles);
	
	/**
	 * 根据指定人员子版本BOID构建指定ListShowParameter的BaseDataFilter，ListShowParameter需指定的单据
	 * @param showParam 列表页面参数
	 * @param containAdminorg true：管理员授权模式  false：人员维度授权模式
	 * @param personTmVerFieldName 人员字段数据包含person和adminorg时，使用对应人员版本的字段名称
	 * @param pageCache 列表页pagecache
	 */
	void genPermOrgResultWithSubCache(ListShowParameter showParam, boolean containAdminorg, String personTmVerFieldName, PageCache pageCache);


	/**
	 * 将考勤档案人员分发至考勤范围内，生成已裁剪出的基础信息及已设班数据
	 * @param teamAttFiles
	 * @param dateRangeEnums
	 * @param bizAppId 应用编号
	 */
	void cutAllBaseAndRuleSchedule(List<DynamicObject> teamAttFiles, Set<AttFileScheduleEnum> dateRangeEnums, Long bizAppId, boolean needFilter);

	/**
	 * 发起考勤档案变更
	 *
	 * @param attFiles 考勤档案信息
	 */
	void attFileRevise(DynamicObject[] attFiles);

	/**
	 * 发起考勤档案变更
	 *
	 * @param attFiles 考勤档案信息
	 * @param scheduleEnum 变更事件类型
	 */
	void attFileRevise(DynamicObject[] attFiles, AttFileScheduleEnum scheduleEnum);

	/**
	 * 调用转调配置事件
	 * @param attFileVId 考勤档案版本ID
	 * @param bizAppIdList 应用编号的列表
	 */
	void adjust(Long attFileVId, List<Long> bizAppIdList);

	/**
	 * 查询出差申请单
	 *
	 * @param param 排班信息
	 * @return 出差申请单集合
	 */
	List<DynamicObject> queryTpBillData(BusitripBillQueryParam param);

	/**
	 * 查询销假单
	 * @param bo 排班信息
	 * @return 销假单集合
	 */
	List<DynamicObject> queryVaBillData(VaBillQueryParam bo);

	/**
	 * 查询加班单
	 * @param param
	 * @return
	 */
	List<DynamicObject> queryOtBillData(OtBillQueryParam param);


	/**
	 * 查询补签卡
	 *
	 * @param param 查询条件
	 * @return 补签卡记录
	 */
	List<DynamicObject> querySignCardData(SupSignBillQueryParam param);

	/**
	 * 公务外出申请单
	 * @param param 查询参数
	 * @return 集合
	 */
	List<DynamicObject> querySwsBillData(BusitripBillQueryParam param);

	/**
	 * 获取签卡记录详情
	 * @param bo 排班BO集合
	 * @param orgId 考勤组织
	 * @return 签卡记录详情
	 */
	List<DynamicObject> querySignCardsData(Set<Long> bo, String orgId);

	/**
	 * 获取结算信息
	 * @param bo
	 * @param attOrgId
	 * @return
	 */
	List<DynamicObject> obtainSettleInfo(Set<Long> bo, String attOrgId);


	/**
	 * 更新结算日结算信息
	 * @param schSet
	 * @param attOrgId
	 */
	void updateSettleInfo(Set<Long> schSet, Long attOrgId);

    /**
     * Takes the ids in schVIds and answers with a String-to-Object map whose keys this interface
     * does not fix.
     */
    Map<String, Object> rollBackFileToNormalAtt(Set<Long> schVIds);
	/**
	 * 查询签卡详情
	 * @param schIds
	 * @param startDate
	 * @param endDate
	 * @param needFilter 是否过滤掉非考勤范围内人员
	 * @param attControlOrgId
	 * @return
	 */
	List<DynamicObject> querySignCardsData(Set<Long> schIds, Date startDate, Date endDate, boolean needFilter, String attControlOrgId);

	/**
	 * 查询批次下的请假
	 * @param bo 排班信息
	 * @return 请假数据
	 */
	List<DynamicObject> queryBatchVaBillData(VaBatchBillQueryParam bo);


}
