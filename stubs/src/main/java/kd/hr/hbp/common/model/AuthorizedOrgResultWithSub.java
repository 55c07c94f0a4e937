/* Stand-in for the HR platform's authorised organisations. */
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResultWithSub {
    private final boolean allOrg;
    private final List<Long> orgIds;

    public AuthorizedOrgResultWithSub(boolean allOrg, List<Long> orgIds) {
        this.allOrg = allOrg;
        this.orgIds = orgIds;
    }

    /** A result that authorises every organisation. */
    public static AuthorizedOrgResultWithSub allOrg() {
        return new AuthorizedOrgResultWithSub(true, new ArrayList<>());
    }

    public boolean isAllOrg() {
        return allOrg;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }
}
