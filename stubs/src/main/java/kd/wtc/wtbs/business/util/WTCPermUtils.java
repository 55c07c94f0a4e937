/* Stand-in for the platform's permission helper: the stand-in user has no data rule and every organisation. */
package kd.wtc.wtbs.business.util;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public final class WTCPermUtils {
    private WTCPermUtils() {
    }

    public static QFilter getDataRule(long userId, String appId, String entity, String permItem, Map<String, Object> custom) {
        return null;
    }

    public static HasPermOrgResult getAllPermOrgs(String appId, String entity) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }
}
