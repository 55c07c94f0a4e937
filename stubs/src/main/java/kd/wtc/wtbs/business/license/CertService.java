/*
 * Stand-in for the platform's licence server: it always refuses, and the refusal is kept as a message of the
 * run. A check (VALIDATORANDAPPLYCHECK) returns the refusal; applying or releasing, whose result callers do
 * not read, throws it. Its file query reads the stored files of the persons.
 */
package kd.wtc.wtbs.business.license;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class CertService {
    private CertService() {
    }

    public static Map<String, Object> certControl(String app, String entity, List<Long> personIds, CertControlType type) {
        return refuse(app, entity, personIds, type);
    }

    public static Map<String, Object> certControlOfAttPerson(String app, String entity, Set<Long> attPersonIds, CertControlType type) {
        return refuse(app, entity, attPersonIds, type);
    }

    /** The stored file versions of the attendance persons. */
    public static List<DynamicObject> getAttFileQueryRes(Collection<Long> attPersonIds, String properties) {
        return Store.find("wtp_attfilebase", new QFilter("attperson", "in", attPersonIds), new QFilter("iscurrentversion", "=", Boolean.FALSE));
    }

    private static Map<String, Object> refuse(String app, String entity, Collection<Long> ids, CertControlType type) {
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("infoType", "FORBIDDEN");
        msg.put("showMessage", "true");
        msg.put("message", "licence refused: " + type + " " + app + "/" + entity + " for " + ids);
        Store.message(msg.get("message"));
        if (type != CertControlType.VALIDATORANDAPPLYCHECK) {
            throw new KDBizException(msg.get("message"));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("isforbidden", Boolean.TRUE);
        result.put("msg", msg);
        return result;
    }
}
