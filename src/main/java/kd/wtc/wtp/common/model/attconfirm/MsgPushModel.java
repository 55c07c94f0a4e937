/*
 * Bean of message push settings used by AttConfirmRecordOpParam. It holds scene and template ids
 * as primitive longs that read 0 when unset, a channel string, and the content as a platform
 * ILocaleString that holds text per locale.
 */
package kd.wtc.wtp.common.model.attconfirm;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * 考勤确认推送的消息设置：场景、模板、渠道、内容
 */
public class MsgPushModel {
    private long msgScene;
    private long msgTemplate;
    /**
     * Plain String with no check against allowed channels here.
     */
    private String msgChannel;
    /**
     * Null until set; readers must handle the null case.
     */
    private ILocaleString msgContent;

    public long getMsgScene() {
        return msgScene;
    }

    public void setMsgScene(long msgScene) {
        this.msgScene = msgScene;
    }

    public long getMsgTemplate() {
        return msgTemplate;
    }

    public void setMsgTemplate(long msgTemplate) {
        this.msgTemplate = msgTemplate;
    }

    public String getMsgChannel() {
        return msgChannel;
    }

    public void setMsgChannel(String msgChannel) {
        this.msgChannel = msgChannel;
    }

    public ILocaleString getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(ILocaleString msgContent) {
        this.msgContent = msgContent;
    }
}
