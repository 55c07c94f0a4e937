package kd.wtc.wtp.enums.coordination;

/**
 * Types of a coordination configuration's entries (wtp_coordinationconf.entryentity.type). The code is the
 * attendance file field the type fills (for schedules the schedule key); each type has its rule scene (brm_scene).
 */
public enum CoordinationConfTypeEnums {
    WS("ws", 1501L),
    PERIOD("period", 1502L),
    CARD("card", 1503L),
    MODE("mode", 1504L),
    TZ("tz", 1505L),
    VP("vp", 1506L),
    TP("tp", 1507L),
    OTP("otp", 1508L),
    AD("ad", 1509L),
    IDP("idp", 1510L),
    ATT("att", 1511L),
    QT("qt", 1512L),
    EX("ex", 1513L),
    FM("fm", 1514L),
    SWSHIFT("swshift", 1515L),
    EMPGROUP("empgroup", 1516L),
    DEPENDENC("dependency", 1517L),
    WORKPLACE("workplace", 1518L),
    ATTTAG("atttag", 1519L);

    private final String code;
    private final Long sceneId;

    CoordinationConfTypeEnums(String code, Long sceneId) {
        this.code = code;
        this.sceneId = sceneId;
    }

    public String getCode() {
        return code;
    }

    public Long getSceneId() {
        return sceneId;
    }

    public static CoordinationConfTypeEnums getEnumByCode(String code) {
        for (CoordinationConfTypeEnums value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }

    /** The attendance file field that a type of this code fills. */
    public static String getRightDependencyFieldStr(String code) {
        CoordinationConfTypeEnums value = getEnumByCode(code);
        return value == null ? null : value.code;
    }
}
