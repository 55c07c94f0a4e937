/*
 * Lists the bill types to query when attendance stops. Each type carries the app that owns it, the
 * service name to call and a localized label. Every type is queried through the same method name.
 * VA and BATCH_VA share the wtabm app but call different services.
 */
package kd.wtc.wtp.enums.attfile;

import kd.bos.dataentity.resource.MultiLangEnumBridge;

/**
 * 停止考勤时按实时计算日期查询的单据：所属应用、服务与方法
 */
public enum AttFileStopAttBillQueryEnum {

    OT("wtom", "IOtBillService", new MultiLangEnumBridge("加班单", "AttFileStopAttBillQueryEnum_0", "wtc-wtp-common")),
    VA("wtabm", "IVaBillService", new MultiLangEnumBridge("休假单", "AttFileStopAttBillQueryEnum_1", "wtc-wtp-common")),
    TP("wtam", "ITpBillService", new MultiLangEnumBridge("出差单", "AttFileStopAttBillQueryEnum_2", "wtc-wtp-common")),
    SIGNCARD("wtpm", "ISignCardBillService", new MultiLangEnumBridge("补签卡", "AttFileStopAttBillQueryEnum_3", "wtc-wtp-common")),
    BATCH_VA("wtabm", "IVaBatchBillService", new MultiLangEnumBridge("批量休假单", "AttFileStopAttBillQueryEnum_4", "wtc-wtp-common"));

    private final String appId;

    private final String serviceName;

    private final MultiLangEnumBridge description;

    AttFileStopAttBillQueryEnum(String appId, String serviceName, MultiLangEnumBridge description) {
        this.appId = appId;
        this.serviceName = serviceName;
        this.description = description;
    }

    public String getAppId() {
        return appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * This name is fixed for every constant, so a new bill type only works if its service offers
     * queryRealTimeByDutyDate.
     */
    public String getMethodName() {
        return "queryRealTimeByDutyDate";
    }

    public MultiLangEnumBridge getDescription() {
        return description;
    }
}
