/* Stand-in for the platform's attendance-file schedule tabs: key on the file, schedule entity, name, and whether it keeps time versions (bsed/bsled) or rule rows (startdate/enddate). */
package kd.wtc.wtbs.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum AttFileScheduleEnum {
    WS("ws", "wtp_attfilews", "排班", true),
    CARD("card", "wtp_attfilecard", "考勤卡号", true),
    PERIOD("period", "wtp_periodschedule", "考勤期间", true),
    TZ("tz", "wtp_attfiletz", "时区", true),
    VP("vp", "wtp_attfilevp", "休假方案", false),
    QT("qt", "wtp_attfileqt", "定额方案", false),
    TP("tp", "wtp_attfiletp", "出差方案", false),
    OTP("otp", "wtp_attfileotp", "加班方案", false),
    EX("ex", "wtp_attfileex", "异常方案", false),
    AD("ad", "wtp_attfilead", "补签方案", false),
    IDP("idp", "wtp_attfileidp", "增减方案", false),
    ATT("att", "wtp_attfileatt", "考勤方案", false),
    FM("fm", "wtp_attfilefm", "公式方案", false),
    SWSHIFT("swshift", "wtp_attfileswshift", "调班方案", false);

    private final String key;
    private final String pageId;
    private final String name;
    private final boolean timeHis;

    AttFileScheduleEnum(String key, String pageId, String name, boolean timeHis) {
        this.key = key;
        this.pageId = pageId;
        this.name = name;
        this.timeHis = timeHis;
    }

    public String getKey() {
        return key;
    }

    public String getPageId() {
        return pageId;
    }

    public boolean isTimeHis() {
        return timeHis;
    }

    public static AttFileScheduleEnum getAttFileScheduleEnumByPageId(String pageId) {
        for (AttFileScheduleEnum value : values()) {
            if (value.pageId.equals(pageId) || (pageId != null && pageId.equals(value.pageId + "_dg"))) {
                return value;
            }
        }
        return null;
    }

    public static AttFileScheduleEnum getAttFileScheduleEnumByKey(String key) {
        for (AttFileScheduleEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }

    public static String getDateStrByPageId(boolean isStart, String pageId) {
        AttFileScheduleEnum value = getAttFileScheduleEnumByPageId(pageId);
        if (value == null || value.timeHis) {
            return isStart ? "bsed" : "bsled";
        }
        return isStart ? "startdate" : "enddate";
    }

    public static boolean getIsTimeHisByPageId(String pageId) {
        AttFileScheduleEnum value = getAttFileScheduleEnumByPageId(pageId);
        return value != null && value.timeHis;
    }

    public static String getScheduleKeyByPageId(String pageId) {
        AttFileScheduleEnum value = getAttFileScheduleEnumByPageId(pageId);
        return value == null ? null : value.key;
    }

    public static String getScheduleNameByPageId(String pageId) {
        AttFileScheduleEnum value = getAttFileScheduleEnumByPageId(pageId);
        return value == null ? null : value.name;
    }

    public static List<String> getAllPageId() {
        List<String> pageIds = new ArrayList<>();
        for (AttFileScheduleEnum value : values()) {
            pageIds.add(value.pageId);
        }
        return pageIds;
    }
}
