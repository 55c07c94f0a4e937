/* Stand-in for the ERP platform's permission service: the stand-in user may see every organisation. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;

import kd.bos.permission.api.HasPermOrgResult;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entity, String permItem) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }
}
