/* Stand-in for the platform's HR data rules: the stand-in user has none. */
package kd.wtc.wtbs.business.auth;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class HRAuthService {
    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    public QFilter getDataRule(long userId, String appId, String entity, String permItem, Map<String, Object> custom) {
        return null;
    }
}
