/*
 * Splits file pages into the attendance group and the leave group, each with its app id, the form
 * id of the file page and the form id of the list page.
 */
package kd.wtc.wtp.common.enums;

/**
 * 档案分组：考勤档案与休假档案
 */
public enum FileGroupEnum {

    ATT("wtam", "wtp_attfilebase", "wtp_attfilelist"),
    VA("wtabm", "wtp_vafilebase", "wtp_vafilelist");

    private final String appId;

    private final String filePageId;

    private final String pageId;

    FileGroupEnum(String appId, String filePageId, String pageId) {
        this.appId = appId;
        this.filePageId = filePageId;
        this.pageId = pageId;
    }

    public String getAppId() {
        return appId;
    }

    public String getFilePageId() {
        return filePageId;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * 实体所属的档案分组，非休假档案的实体均属考勤档案
     */
    public static FileGroupEnum of(String entityNumber) {
        // Only the two leave form ids map to VA; anything else, including null, falls back to ATT.
        // For example, "wtp_vafilelist" gives VA and "wtp_attfilebase" gives ATT.
        return VA.filePageId.equals(entityNumber) || VA.pageId.equals(entityNumber) ? VA : ATT;
    }
}
