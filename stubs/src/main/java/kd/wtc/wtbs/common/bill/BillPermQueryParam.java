/* Stand-in for the platform's bill permission parameter. */
package kd.wtc.wtbs.common.bill;

import java.util.Map;

public class BillPermQueryParam {
    private final long userId;
    private final String appId;
    private final String entity;
    private final String orgField;
    private final String permItem;
    private final Map<String, Object> custom;

    public BillPermQueryParam(long userId, String appId, String entity, String orgField, String permItem, Map<String, Object> custom) {
        this.userId = userId;
        this.appId = appId;
        this.entity = entity;
        this.orgField = orgField;
        this.permItem = permItem;
        this.custom = custom;
    }
}
