package kd.wtc.wtp.business.attconfirm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;

/**
 * 归档/审核校验服务
 **/
public interface IAttConfirmCheckService {

    /**
     * 校验归档接收人是否为当前用户
     *
     * @param records 归档人员集合
     */
    void checkReceiverIsEqualToCurrentUser(List<AttConfirmRecordModel> records);

    /**
     * 校验传入的人员集合 需要归档审核操作，是否处于已归档已撤销(撤回)状态
     *
     * @param records 归档记录集合
     */
    void checkStatusIsRevoked(List<AttConfirmRecordModel> records, boolean checkReceiver);

    /**
     * 校验人员考勤期间是否已失效
     *
     * @param records 归档人员集合
     */
    void checkPerAttPeriodIsValidByPeriod(List<AttConfirmRecordModel> records, boolean fromPersonChange);

    /**
     * @param records 归档人员集合
     */
    void checkAccountToAfterEndDate(List<AttConfirmRecordModel> records, boolean checkAll);

    /**
     * 批量检查归档记录人员的归档文件是否废弃
     *
     * @param records 归档人员集合
     */
    void checkAttFileIsDiscard(List<AttConfirmRecordModel> records);

    /**
     * 检验公式表归档规则范围日期
     *
     * @param attGenRuleConfig 归档规则
     */
    String checkGenRuleScopeDate(DynamicObject attGenRuleConfig);

    /**
     * 处理归档记录起始日期在锁定期间内的情况
     * @param records 归档记录
     */
    void checkStartDateIsAfterLockTo(List<AttConfirmRecordModel> records);
}
