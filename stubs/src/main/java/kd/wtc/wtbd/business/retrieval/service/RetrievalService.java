/*
 * Stand-in for the platform's retrieval service (a bean): fills the registered dimensions with the values of the
 * registered item codes. It serves the items of the scene field configuration (wtbd_scenefieldcfg, by uniquecode,
 * typed by its type); the values of a file on a day are the store's wtbd_retrievalvalue rows
 * (attfile = file boid, date, uniquecode, value, and combotag for a text item's combo caption).
 */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import standin.Store;

public class RetrievalService<T extends RetrievalAttFileDateDimension> {
    private final List<T> dimensions = new ArrayList<>();
    private final Set<String> unicodes = new HashSet<>();
    private final Map<String, WTCDataTypeEnum> unicodeTypes = new HashMap<>();

    public void addRetrievalDimension(List<T> dims) {
        dimensions.addAll(dims);
    }

    public void addRetrievalUnicode(Set<String> codes) {
        unicodes.addAll(codes);
    }

    /** Retrieves the registered codes for the registered dimensions, then takes the next request afresh. */
    public void retrievalData() {
        unicodeTypes.clear();
        for (DynamicObject field : Store.find("wtbd_scenefieldcfg", new QFilter("uniquecode", "in", unicodes))) {
            String type = field.getString("type");
            unicodeTypes.put(field.getString("uniquecode"), "dynamicObject".equals(type) ? WTCDataTypeEnum.NUM : WTCDataTypeEnum.ofItemType(type));
        }
        for (T dimension : dimensions) {
            QFilter filter = new QFilter("attfile.id", "=", dimension.getAttFileBoId()).and("date", "=", dimension.getOwnDate())
                    .and("uniquecode", "in", unicodeTypes.keySet());
            for (DynamicObject row : Store.find("wtbd_retrievalvalue", filter)) {
                dimension.values.put(row.getString("uniquecode"), row.get("value"));
                if (row.get("combotag") != null) {
                    dimension.values.put(row.getString("uniquecode") + "combo_tag", row.get("combotag"));
                }
            }
        }
        dimensions.clear();
        unicodes.clear();
    }

    public Map<String, WTCDataTypeEnum> getUnicodeTypes() {
        return unicodeTypes;
    }
}
