/* Stand-in for another app's bill service (leave, shift, trip, overtime, sign-card bills, sign cards, pushed attendance data): works on that app's rows kept in the store. */
package standin;

import java.util.Map;
import java.util.LinkedHashMap;
import kd.wtc.wtbs.common.bill.VaBatchBillQueryParam;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import java.util.Collection;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class BillAppService {
    private final String entity;

    public BillAppService(String entity) {
        this.entity = entity;
    }

    /** Discards the bills of the files; a bill still under approval (billstatus B) stops it before any change. */
    public void discardBill(List<Long> fileBoIds) {
        List<DynamicObject> bills = Store.find(entity, new QFilter("attfile", "in", fileBoIds));
        for (DynamicObject bill : bills) {
            if ("B".equals(bill.getString("billstatus"))) {
                throw new KDBizException("bill under approval cannot be discarded: " + bill.getString("billno"));
            }
        }
        for (DynamicObject bill : bills) {
            bill.set("discarded", Boolean.TRUE);
        }
        Store.save(entity, bills);
    }

    /** Bills of the files in the statuses asked for, discarded ones when invalid is asked, overlapping the window. */
    public List<DynamicObject> defaultQuery(Object query) {
        BillQueryParam param = query instanceof VaBatchBillQueryParam ? ((VaBatchBillQueryParam) query).getSingleQueryParam() : (BillQueryParam) query;
        List<DynamicObject> bills = new ArrayList<>();
        for (DynamicObject bill : Store.find(entity, new QFilter("attfile", "in", param.getAttFileBoIdSet()),
                param.getBillStatusSet() == null ? null : new QFilter("billstatus", "in", param.getBillStatusSet()),
                param.getStartDate() == null ? null : new QFilter("enddate", ">=", param.getStartDate()),
                param.getEndDate() == null ? null : new QFilter("startdate", "<=", param.getEndDate()))) {
            if (bill.getBoolean("discarded") == Boolean.TRUE.equals(param.getInvalid())) {
                bills.add(bill);
            }
        }
        return bills;
    }

    public List<DynamicObject> queryRealTimeByDutyDate(Object query) {
        return defaultQuery(query);
    }

    public List<DynamicObject> queryBill(Object query) {
        return defaultQuery(query);
    }

    /** Sign cards of the files. */
    public List<DynamicObject> querySignCards(Collection<Long> fileBoIds, String properties) {
        return Store.find(entity, new QFilter("attfile", "in", fileBoIds));
    }

    public List<DynamicObject> getSignCards(Collection<Long> fileBoIds, java.util.Date start, java.util.Date end, boolean checkAuth, String properties) {
        return Store.find(entity, new QFilter("attfile", "in", fileBoIds), start == null ? null : new QFilter("signdate", ">=", start),
                end == null ? null : new QFilter("signdate", "<=", end));
    }

    /** The stand-in user is not limited by a bill permission. */
    public Object getDefaultPerm() {
        return null;
    }

    /** Pushed attendance rows of the files (of the periods, when given), by file. */
    public Map<Long, List<DynamicObject>> queryPushData(List<Long> fileBoIds, String properties, List<Long> periodIds) {
        Map<Long, List<DynamicObject>> rows = new LinkedHashMap<>();
        for (DynamicObject row : Store.find(entity, new QFilter("attfile", "in", fileBoIds),
                periodIds == null ? null : new QFilter("period", "in", periodIds))) {
            rows.computeIfAbsent(row.getLong("attfile"), k -> new ArrayList<>()).add(row);
        }
        return rows;
    }
}
