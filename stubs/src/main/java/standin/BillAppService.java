/* Stand-in for another app's bill service (vacation bills, shift bills): works on that app's bills kept in the store. */
package standin;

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
}
