/*
 * Stand-in for the base app's mobile-scheme service: which scheme (wtss_mobilescheme, by attfile) shows a file's
 * attendance items, and the items' values: daily ones (wtdtd_attrecorddetail) and period totals (wtctd_atttotaldetail).
 */
package standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class MobileSchemeService {
    /** File boid -> scheme id, for the files that have a scheme. */
    public Map<Long, Long> batchMatchMobileSchemeByFileBoId(Set<Long> fileBoIds, String type) {
        Map<Long, Long> result = new HashMap<>();
        for (DynamicObject scheme : Store.find("wtss_mobilescheme", new QFilter("attfile", "in", fileBoIds))) {
            result.putIfAbsent(scheme.getLong("attfile"), scheme.getLong("id"));
        }
        return result;
    }

    /** File boid -> yyyy-MM-dd -> item id -> value, for the matched files on the given dates. */
    public Map<Long, Map<String, Map<Long, String>>> getDailyAttItemsDetail(Map<Long, Long> schemes, List<Date> dates, Boolean withValue) {
        Map<Long, Map<String, Map<Long, String>>> result = new HashMap<>();
        for (DynamicObject row : Store.find("wtdtd_attrecorddetail", new QFilter("attfile", "in", schemes.keySet()), new QFilter("recorddate", "in", dates))) {
            result.computeIfAbsent(row.getLong("attfile"), k -> new HashMap<>())
                    .computeIfAbsent(new SimpleDateFormat("yyyy-MM-dd").format(row.getDate("recorddate")), k -> new HashMap<>())
                    .put(row.getLong("attitem"), row.getString("value"));
        }
        return result;
    }

    /** File boid -> period id -> item id -> total, for the matched files' versions and the given periods. */
    public Map<Long, Map<String, Map<Long, BigDecimal>>> getPerSumAttItems(Map<Long, Long> schemes, Map<Long, List<Long>> fileVersions,
                                                                          List<String> periodIds, Boolean withValue) {
        Map<Long, Map<String, Map<Long, BigDecimal>>> result = new HashMap<>();
        List<Long> versionIds = fileVersions.values().stream().flatMap(Collection::stream).toList();
        for (DynamicObject row : Store.find("wtctd_atttotaldetail", new QFilter("attfile", "in", schemes.keySet()),
                new QFilter("attfileversion", "in", versionIds), new QFilter("perattperiod", "in", periodIds))) {
            result.computeIfAbsent(row.getLong("attfile"), k -> new HashMap<>())
                    .computeIfAbsent(row.getString("perattperiod"), k -> new HashMap<>())
                    .merge(row.getLong("attitem"), Values.toDecimal(row.get("value")), BigDecimal::add);
        }
        return result;
    }
}
