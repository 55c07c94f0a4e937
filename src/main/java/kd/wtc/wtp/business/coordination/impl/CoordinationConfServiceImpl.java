/*
 * Looks up a coordination configuration by message subscriber number and org, using a fresh helper
 * on each call.
 */
package kd.wtc.wtp.business.coordination.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Coordination configurations (wtp_coordinationconf): the enabled configuration of an org for a
 * subscribed business event.
 */
public class CoordinationConfServiceImpl {
    private static final CoordinationConfServiceImpl INSTANCE = new CoordinationConfServiceImpl();

    public static CoordinationConfServiceImpl getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryCoordinationConfByMsgSubNoAndOrg(String msgSubNo, long orgId) {
        QFilter filter = new QFilter("msgsubscriber.number", "=", msgSubNo);
        filter.and(new QFilter("org", "=", orgId));
        // Only enabled rows match, and enable is compared as the string "1".
        filter.and(new QFilter("enable", "=", "1"));
        // Only id is selected, so the returned object carries no other field.
        DynamicObject[] confs = new HRBaseServiceHelper("wtp_coordinationconf").query("id", filter.toArray());
        // Returns null when nothing matches. With several matches, the first row of the query
        // result is used, in whatever order the query returns.
        return confs.length == 0 ? null : confs[0];
    }
}
