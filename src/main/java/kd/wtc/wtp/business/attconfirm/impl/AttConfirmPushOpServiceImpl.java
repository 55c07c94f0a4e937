/*
 * Pushes attendance confirmation records to their receivers. First it flags each record model that
 * may not be pushed, then writes one push record per remaining model inside a transaction, then
 * batch-sends message center messages whose links open the confirmation list page, and finally
 * tallies successes and failures. The record models in the parameter are shared state across these
 * steps: the opStatus and msg set during validation decide which models get a push record and a
 * message. The msgId assigned while saving is reused as the message id. Sending must come after
 * saving because messages carry the push record ids returned by the save step.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.IAttConfirmOpService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordPushStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordTipsModel;
import kd.wtc.wtp.common.model.attconfirm.MsgPushModel;

/**
 * 推送考勤确认
 */
public class AttConfirmPushOpServiceImpl implements IAttConfirmOpService {

    private static final Log LOG = LogFactory.getLog(AttConfirmPushOpServiceImpl.class);

    /**
     * Returns the instance held by the application context rather than a new object, so callers
     * share the managed bean.
     */
    public static AttConfirmPushOpServiceImpl getInstance() {
        return (AttConfirmPushOpServiceImpl) WTCAppContextHelper.getBean(AttConfirmPushOpServiceImpl.class);
    }

    /**
     * Fails fast with a generic system error when no message push model is given, before any
     * record is flagged or saved; the stopwatch times only the validation and save steps, not
     * sending.
     */
    @Override
    public AttConfirmRecordOpResult opAttConfirmRecord(AttConfirmRecordOpParam attConfirmRecordOpParam) {
        MsgPushModel msgPushModel = attConfirmRecordOpParam.getMsgPushModel();
        if (msgPushModel == null) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("msgTemplate is null.");
            }
            throw new KDBizException(AttConfirmKDString.getSystemErrorTips());
        }
        StopWatch stopWatch = StopWatch.createStarted();
        // 1、打标记，忽略已作废、重新分发过及状态不可推送的考勤确认记录
        pushDataStatusAndStatusValidate(attConfirmRecordOpParam);
        // 2、写入推送记录
        Map<Long, Long> confirmPushRecordMap = saveAttConfirmPushRecord(attConfirmRecordOpParam);
        stopWatch.stop();
        if (LOG.isInfoEnabled()) {
            LOG.info(" AttConfirmPushOpServiceImpl opAttConfirmRecord cost: {} ", stopWatch.getTime());
        }
        // 3、推送
        sendMessage(attConfirmRecordOpParam, confirmPushRecordMap);
        AttConfirmRecordOpResult result = new AttConfirmRecordOpResult();
        List<AttConfirmRecordModel> recordModels = attConfirmRecordOpParam.getAttConfirmRecordModelList();
        // An empty record list returns a result whose counts, name, unit and op are left unset.
        if (WTCCollections.isEmpty(recordModels)) {
            return result;
        }
        // 4、推送结果反馈
        result.setTotalCount(recordModels.size());

        // Failures are exactly the models flagged FALSE during validation; success is the
        // remainder, e.g. 10 models with 3 flagged gives fail 3 and success 7. The outcome of the
        // batch send is not consulted.
        List<AttConfirmRecordModel> failedConfirmRecordModels = recordModels.stream()
                .filter(recordModel -> Boolean.FALSE.equals(recordModel.getOpStatus()))
                .collect(Collectors.toList());
        result.setFailCount(failedConfirmRecordModels.size());
        result.setSuccessCount(recordModels.size() - failedConfirmRecordModels.size());
        result.setNoRunCount(0);

        result.setUnit(AttConfirmKDString.getOpResultUnitAttConfirmRecord());
        result.setName(AttConfirmKDString.getAttConfirmRecordText());
        // Each failed model becomes a tip row carrying its name, person number, date range,
        // failure message and file number, so the caller can show why it was skipped.
        List<AttConfirmRecordTipsModel> attConfirmRecordTipsModels = failedConfirmRecordModels.stream()
                .map(recordModel -> new AttConfirmRecordTipsModel(recordModel.getName(), recordModel.getPersonNum(),
                        recordModel.getStartDate(), recordModel.getEndDate(), recordModel.getMsg(), recordModel.getFileNumber()))
                .collect(Collectors.toList());
        result.setAttConfirmRecordTipsModels(attConfirmRecordTipsModels);
        result.setOp(AttConfirmRecordOpEnum.PUSH);
        return result;
    }

    /**
     * Every model starts as pushable, then is flagged with a reason tip if its data status is
     * discard or invalid, or if it is effective with status not confirmed, revoked or confirmed.
     * Any other combination stays pushable.
     */
    private void pushDataStatusAndStatusValidate(AttConfirmRecordOpParam attConfirmRecordOpParam) {
        List<AttConfirmRecordModel> recordModelList = attConfirmRecordOpParam.getAttConfirmRecordModelList();
        // Resetting all models to TRUE first means a flag left from an earlier operation on the
        // same models does not carry over.
        recordModelList.forEach(recordModel -> recordModel.setOpStatus(Boolean.TRUE));

        for (AttConfirmRecordModel recordModel : recordModelList) {
            //作废的记录不发送
            if (AttConfirmDataStatusEnum.DISCARD == recordModel.getDataStatus()) {
                setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmPushByDiscardTips());
                continue;
            }
            //重分发的记录不发送
            if (AttConfirmDataStatusEnum.INVALID == recordModel.getDataStatus()) {
                setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmPushByInvalidTips());
                continue;
            }
            // 生效的记录，排除掉未确认、已撤销、已确认的考勤记录
            if (AttConfirmDataStatusEnum.EFFECT == recordModel.getDataStatus()) {
                if (AttConRecordStatusEnum.NOT_CONFIRM == recordModel.getStatus()) {
                    setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmPushByNotConfirmTips());
                    continue;
                }
                if (AttConRecordStatusEnum.REVOKE == recordModel.getStatus()) {
                    setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmPushByRevokedTips());
                    continue;
                }

                // 被确认的记录则不再进行推送
                if (AttConRecordStatusEnum.CONFIRM == recordModel.getStatus()) {
                    setFailedOpStatusAndMsg(recordModel, AttConfirmKDString.getAttConfirmPushByConfirmedTips());
                }
            }

        }
    }

    /**
     * Marks one model as not pushed and stores the tip shown to the user; the parameter receives
     * whichever tip applies, not only the revoked one.
     */
    private void setFailedOpStatusAndMsg(AttConfirmRecordModel recordModel, String attConfirmRevokedTips) {
        recordModel.setOpStatus(Boolean.FALSE);
        recordModel.setMsg(attConfirmRevokedTips);
    }

    /**
     * Builds and saves one push record for each pushable model, marks those models as sent, and
     * returns a map from confirmation record id to push record id. The code-rule numbering runs
     * before the transaction; saving and the status update share it.
     */
    private Map<Long, Long> saveAttConfirmPushRecord(AttConfirmRecordOpParam attConfirmRecordOpParam) {
        List<AttConfirmRecordModel> attConfirmRecordModelList = attConfirmRecordOpParam.getAttConfirmRecordModelList();
        List<AttConfirmRecordModel> updateRecordModelList = new ArrayList<>(10);

        // 获取考勤档案版本ID
        List<Object> fileVersionIds = attConfirmRecordModelList.stream()
                .map(AttConfirmRecordModel::getAttFileVersion).collect(Collectors.toList());
        // 查询考勤档案版本
        List<DynamicObject> attFileVersionDys = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(null, fileVersionIds);
        // Attendance file versions keyed by id; if the query returns an id twice the first object
        // is kept.
        Map<Long, DynamicObject> map = attFileVersionDys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (a, b) -> a));

        // 消息ID
        long[] longIds = DB.genGlobalLongIds(attConfirmRecordModelList.size());
        // 推送记录的PK
        long[] pkIds = DB.genGlobalLongIds(attConfirmRecordModelList.size());

        String msgChannel = attConfirmRecordOpParam.getMsgPushModel().getMsgChannel();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_attconpushrecord");
        DynamicObjectCollection saveDys = new DynamicObjectCollection();
        for (int i = 0; i < attConfirmRecordModelList.size(); i++) {
            AttConfirmRecordModel recordModel = attConfirmRecordModelList.get(i);
            // Only models explicitly TRUE get a push record; this must match the filter in
            // sendMessage, which skips FALSE models, and after validation every model is either
            // TRUE or FALSE.
            if (!Boolean.TRUE.equals(recordModel.getOpStatus())) {
                continue;
            }
            // The message id is stored on the model so sendMessage can give the message the same
            // id recorded here.
            recordModel.setMsgId(longIds[i]);
            DynamicObject pushRecordDy = helper.generateEmptyDynamicObject();
            String name = String.format(AttConfirmKDString.getAttConfirmPushRecordTitle(), recordModel.getName());
            pushRecordDy.set("id", pkIds[i]);
            pushRecordDy.set("name", name);
            // The number is left empty here and filled by the code rule service before saving.
            pushRecordDy.set("number", "");
            pushRecordDy.set("attconrecord", recordModel.getId());
            pushRecordDy.set("attfile", recordModel.getAttFile());
            // Stores the loaded file version object; a version id not returned by the query leaves
            // this field null.
            pushRecordDy.set("attfileversion",map.get(recordModel.getAttFileVersion()));
            pushRecordDy.set("perattperiod", recordModel.getPerAttPeriod());
            pushRecordDy.set("sendtime", new Date());
            // Sender comes from the request context while creator comes from the user service
            // helper; both name the current user.
            pushRecordDy.set("sender", RequestContext.get().getCurrUserId());
            pushRecordDy.set("msgtemplate", attConfirmRecordOpParam.getMsgPushModel().getMsgTemplate());
            pushRecordDy.set("msgid", recordModel.getMsgId());
            pushRecordDy.set("creator", UserServiceHelper.getCurrentUserId());
            pushRecordDy.set("receiver", recordModel.getReceiver());
            AttConRecordDataSourceEnum pushDataSource = recordModel.getPushDataSource();
            if (null != pushDataSource) {
                pushRecordDy.set("source", pushDataSource.getCode());
            }
            pushRecordDy.set("pushrule", recordModel.getPushRuleId());

            // 消息中心模式直接推送，推送状态设置推送成功
            if (HRStringUtils.equals("mcenter", msgChannel)) {
                pushRecordDy.set("status", AttConRecordPushStatusEnum.SUCCESS.getCode());
            } else {
                // 其他渠道设置为待推送
                pushRecordDy.set("status", AttConRecordPushStatusEnum.TOBEPUSHED.getCode());
            }

            saveDys.add(pushRecordDy);
            updateRecordModelList.add(recordModel);
            // The status change is made on the in-memory model and is persisted by
            // updateAttConfirmRecordData inside the transaction below.
            recordModel.setStatus(AttConRecordStatusEnum.SEND);
        }
        StopWatch stopWatch = StopWatch.createStarted();
        // Injects numbers by code rule into every collected push record in one call; timed
        // separately because it can be slow for large batches.
        CodeRuleServiceHelper.injectNumbers("wtam_attconpushrecord", saveDys);
        stopWatch.stop();
        if (LOG.isInfoEnabled()) {
            LOG.info(" AttConfirmPushOpServiceImpl CodeRuleServiceHelper#injectNumbers cost: {} ", stopWatch.getTime());
        }

        // Any exception in saving or updating marks the transaction for rollback, is logged, and
        // is rethrown as a generic business error; the handle is always closed in finally.
        TXHandle txHandle = TX.required();
        try {
            helper.save(saveDys);
            // Keys are the confirmation record ids taken from the saved records; if two push
            // records point to the same confirmation record the first pk wins.
            Map<Long, Long> resultMap = saveDys.stream()
                    .collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attconrecord"), dy -> dy.getLong("id"), (a, b) -> a));
            AttConfirmHelper.getInstance().updateAttConfirmRecordData(updateRecordModelList);
            return resultMap;
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.warn("AttConfirmPushOpServiceImpl error :", ex);
            throw new KDBizException(AttConfirmKDString.getSystemErrorTips());
        } finally {
            txHandle.close();
        }
    }

    /**
     * Sends one message per pushable model in a single batch. The message template supplies the
     * message type and template number. Confirmation bill ids and receiver employee ids are looked
     * up first to build each message link.
     */
    private void sendMessage(AttConfirmRecordOpParam attConfirmRecordOpParam, Map<Long, Long> confirmPushRecordMap) {
        List<AttConfirmRecordModel> attConfirmRecordModelList = attConfirmRecordOpParam.getAttConfirmRecordModelList();
        HRBaseServiceHelper msgTemplateHelper = new HRBaseServiceHelper("msg_template");
        DynamicObject msgTemplateDy = msgTemplateHelper.queryOne(Long.valueOf(attConfirmRecordOpParam.getMsgPushModel().getMsgTemplate()));

        List<Long> confirmRecordIds = attConfirmRecordModelList.stream()
                .map(AttConfirmRecordModel::getId).collect(Collectors.toList());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_attconfirmbill");

        // Confirmation bills are queried for all models, including flagged ones; the resulting map
        // gives the bill id used as the page pk in each link.
        DynamicObject[] attConfirmBillDys = helper.queryOriginalArray("id, attconrecord",
                new QFilter[]{new QFilter("attconrecord", "in", confirmRecordIds)});
        Map<Long, Long> map = Arrays.stream(attConfirmBillDys)
                .collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attconrecord"),
                        dy -> dy.getLong("id"), (a, b) -> a));

        ILocaleString attConfirmPushDayMsg = attConfirmRecordOpParam.getMsgPushModel().getMsgContent();
        String msgChannel = attConfirmRecordOpParam.getMsgPushModel().getMsgChannel();

        Set<Long> userIds = attConfirmRecordModelList.stream().map(AttConfirmRecordModel::getReceiver).collect(Collectors.toSet());
        Map<String, Object> userInfo = HRPIMServiceImpl.getInstance().queryPersonInfoByUserIds(new ArrayList<>(userIds));
        Map<Long, Long> userEmpIdMap = new HashMap<>(userIds.size());
        // Employee ids are collected only when the person service reports success and returns
        // data; receivers missing from the data get no entry, and their link then omits the
        // employee id.
        if (userInfo != null && (Boolean)userInfo.get("success") && userInfo.get("data") != null) {
            Map<Long, Object> userData = (Map<Long, Object>) userInfo.get("data");
            for (Long userId : userIds) {
                Map data = (Map) userData.get(userId);
                if (data != null) {
                    userEmpIdMap.put(userId, (Long) data.get("employee"));
                }
            }
        }

        List<MessageInfo> messageInfoList = Lists.newArrayListWithExpectedSize(attConfirmRecordModelList.size());

        for (AttConfirmRecordModel recordModel : attConfirmRecordModelList) {
            if (Boolean.FALSE.equals(recordModel.getOpStatus())) {
                continue;
            }
            MessageInfo message = new MessageInfo();
            message.setId(recordModel.getMsgId());
            message.setUserIds(Collections.singletonList(recordModel.getReceiver()));
            // 消息发送人，取当前登录人
            message.setSenderId(RequestContext.get().getCurrUserId());
            message.setType(msgTemplateDy.getString("msgtype"));
            message.setEntityNumber("wtam_attconpushrecord");
            message.setNestBillno("wtam_attconpushrecord");
            // Business data id is the push record pk from the save step, tying the message to the
            // record written for this confirmation record.
            message.setBizDataId(confirmPushRecordMap.get(recordModel.getId()));
            message.setContentUrl(buildAttConfirmPushUrl(recordModel, map.get(recordModel.getId()),userEmpIdMap.get(recordModel.getReceiver())));
            message.setNotifyType(msgChannel);
            LocaleString messageTitle = new LocaleString();
            messageTitle.setLocaleValue(AttConfirmKDString.getMessageTitle());
            message.setMessageTitle(messageTitle);
            LocaleString messageTag = new LocaleString();
            messageTag.setLocaleValue(AttConfirmKDString.getMessageTag());
            message.setMessageTag(messageTag);
            message.setTemplateNumber(msgTemplateDy.getString("number"));
            // Every message in the batch shares the same content taken from the push model; only
            // the receiver, ids and link differ.
            message.setMessageContent(attConfirmPushDayMsg);
            messageInfoList.add(message);
        }

        MessageCenterServiceHelper.batchSendMessages(messageInfoList);
    }

    /**
     * Builds the link parameters for the confirmation list page opened as a modal: pkId and testId
     * both carry the bill id passed in, currentrecordid carries the confirmation record id, and
     * source marks that the page was reached from the message center.
     */
    private static String buildAttConfirmPushUrl(AttConfirmRecordModel recordModel, Long confirmRecordId,Long employeeId) {
        Map<String, String> params = new HashMap<>(16);
        params.put("formId", "wtss_attconfirmlistpc");
        params.put("type", "base");
        params.put("openStyle", "modal");
        params.put("pkId", String.valueOf(confirmRecordId));
        params.put("testId", String.valueOf(confirmRecordId));
        params.put("cache_attfile_boid", String.valueOf(recordModel.getAttFile()));
        if (employeeId != null) {
            params.put("cache_id_employeeid", String.valueOf(employeeId));
        }
        params.put("confirmtype", recordModel.getType().getCode());
        params.put("currentrecordid", String.valueOf(recordModel.getId()));
        // 跳转参数，标记来源为消息中心
        params.put("source", "msgcenter");
        return getUrl(params);
    }

    /**
     * Concatenates the domain context url, "/?" and each non-empty key=value pair. Values are
     * appended as given, and pair order follows HashMap iteration. Example:
     * {formId=wtss_attconfirmlistpc, type=base} gives the domain followed by
     * /?formId=wtss_attconfirmlistpc&type=base in either order.
     */
    private static String getUrl(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder(UrlService.getDomainContextUrl())
                .append("/?");
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();

            if (HRStringUtils.isNotEmpty(next.getValue())) {
                stringBuilder.append(next.getKey())
                        .append("=")
                        .append(next.getValue());
                // The separator is added whenever another entry follows, judged before knowing
                // whether that entry's value is empty.
                if (iterator.hasNext()) {
                    stringBuilder.append("&");
                }
            }
        }

        return stringBuilder.toString();
    }
}
