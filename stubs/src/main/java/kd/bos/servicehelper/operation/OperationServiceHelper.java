/*
 * Stand-in for the ERP platform's operation service: runs an entity's operation on the rows as the host's
 * operation stores them, and reports the ids written. "save" and "file_modify" of attendance files
 * (wtp_attfilebase) and "save" of time-versioned schedule tabs store each row as a version of its business
 * object through the history service (an unsaved row saved is a new object: it gets a boid, a file also a
 * number from the code rule when it has none; the ids reported are the boids); "discard" marks every version of the files unusable (usablestatus -1).
 * Any other operation ("saverule", "invalid", "synattperson"...) stores the rows in the entity.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import standin.Store;

public final class OperationServiceHelper {
    private static final String FILE = "wtp_attfilebase";

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] rows, OperateOption option) {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        boolean timeHis = FILE.equals(entityNumber) || AttFileScheduleEnum.getIsTimeHisByPageId(entityNumber);
        if (timeHis && ("save".equals(operationKey) || "file_modify".equals(operationKey))) {
            for (DynamicObject row : rows) {
                boolean newObject = row.getLong("boid") == 0 || ("save".equals(operationKey) && row.getLong("id") == 0);
                row.set("boid", newObject ? Store.nextId() : row.getLong("boid"));
                if (FILE.equals(entityNumber) && (row.getString("number") == null || row.getString("number").isEmpty())) {
                    row.set("number", CodeRuleServiceHelper.getNumber(FILE, row, null));
                }
                WTCCommonHisService.saveTimeHisModelData(new DynamicObject[]{row}, entityNumber, null, "save".equals(operationKey));
                result.getSuccessPkIds().add(row.getLong("boid"));
            }
            return result;
        }
        List<DynamicObject> written = new ArrayList<>(Arrays.asList(rows));
        if (FILE.equals(entityNumber) && "discard".equals(operationKey)) {
            List<Long> boIds = written.stream().map(file -> file.getLong("boid")).collect(Collectors.toList());
            written = Store.find(FILE, new QFilter("boid", "in", boIds));
            written.forEach(file -> file.set("usablestatus", "-1"));
        }
        Store.save(entityNumber, written);
        Arrays.stream(rows).forEach(row -> result.getSuccessPkIds().add(row.getLong("id")));
        return result;
    }
}
