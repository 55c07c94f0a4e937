/*
 * Stand-in for the ERP platform's operation service: runs an entity's operation on the rows in one transaction.
 * On attendance files (wtp_attfilebase) and their schedule tabs the operation plug-ins' work is the app's own
 * services, reached by name (src/main/resources/wtp-services.properties): a file "save" gives a new row its boid
 * and number, then adds the files (IAttFileService#addAttFile), "file_modify" saves changed versions
 * (#updateAttFile), "discard" discards the files (IAttFileDiscardService#discardAttFileHandler; files left usable
 * fail it); a tab's "save" or "saverule" adds its rows (IAttFileScheduleService#addAttFileBaseSchedule /
 * #addAttFileRuleSchedule). The option's "event" is the history event (a new one when absent), "synFileVid" and
 * "isAddNew" are handed on. Any other operation ("invalid", "synattperson"...) stores the rows in the entity.
 * A service that throws rolls the transaction back and gives a failed result with its message; the ids
 * reported are the boids of files, else the rows' ids.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import standin.Services;
import standin.Store;

public final class OperationServiceHelper {
    private static final String FILE = "wtp_attfilebase";

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] rows, OperateOption option) {
        OperationResult result = new OperationResult();
        try (TXHandle tx = TX.required()) {
            try {
                result.getSuccessPkIds().addAll(run(operationKey, entityNumber, rows, option));
                result.setSuccess(true);
            } catch (RuntimeException e) {
                tx.markRollback();
                result.setMessage(e.getMessage());
            }
        }
        return result;
    }

    private static List<Object> run(String operationKey, String entityNumber, DynamicObject[] rows, OperateOption option) {
        Map<String, String> variables = option.getVariables();
        Long event = variables.get("event") == null ? ID.genLongId() : Long.valueOf(variables.get("event"));
        List<Object> boIds = Arrays.stream(rows).map(row -> row.get("boid")).collect(Collectors.toList());
        AttFileScheduleEnum tab = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(entityNumber);
        if (FILE.equals(entityNumber) && "save".equals(operationKey)) {
            for (DynamicObject row : rows) {
                row.set("boid", row.getLong("boid") == 0 || row.getLong("id") == 0 ? Store.nextId() : row.getLong("boid"));
                if (row.getString("number") == null || row.getString("number").isEmpty()) {
                    row.set("number", CodeRuleServiceHelper.getNumber(FILE, row, null));
                }
            }
            Services.invoke("wtp", "IAttFileService", "addAttFile", new Object[]{rows, event});
            return Arrays.stream(rows).map(row -> row.get("boid")).collect(Collectors.toList());
        }
        if (FILE.equals(entityNumber) && "file_modify".equals(operationKey)) {
            Services.invoke("wtp", "IAttFileService", "updateAttFile", new Object[]{rows, event, false, Boolean.parseBoolean(variables.get("synFileVid"))});
            return boIds;
        }
        if (FILE.equals(entityNumber) && "discard".equals(operationKey)) {
            Map<String, Object> model = new LinkedHashMap<>();
            model.put("fileBoIds", boIds);
            model.put("fromCoordination", variables.containsKey("fromcoordination"));
            model.put("option", option);
            Services.invoke("wtp", "IAttFileDiscardService", "discardAttFileHandler", new Object[]{model});
            if (!Store.find(FILE, new QFilter("boid", "in", boIds), new QFilter("usablestatus", "!=", "-1")).isEmpty()) {
                throw new KDBizException("files not discarded: " + boIds);
            }
            return boIds;
        }
        if (tab != null && "save".equals(operationKey) && tab.isTimeHis()) {
            Services.invoke("wtp", "IAttFileScheduleService", "addAttFileBaseSchedule", new Object[]{rows, event});
        } else if (tab != null && "saverule".equals(operationKey)) {
            Services.invoke("wtp", "IAttFileScheduleService", "addAttFileRuleSchedule", new Object[]{rows, event, variables.get("isAddNew"), null});
        } else {
            Store.save(entityNumber, new ArrayList<>(Arrays.asList(rows)));
        }
        return Arrays.stream(rows).map(row -> row.get("id")).collect(Collectors.toList());
    }
}
