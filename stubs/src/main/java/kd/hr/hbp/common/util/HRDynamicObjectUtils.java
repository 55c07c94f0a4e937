/* Stand-in for the HR platform's data-object helper. */
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /** Copies every property but the ignored ones, entry rows and references as deep copies. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProperties) {
        Store.copy(source, null).rawValues().forEach((key, value) -> {
            if (ignoreProperties == null || ignoreProperties.stream().noneMatch(p -> p.toLowerCase(Locale.ROOT).equals(key))) {
                target.set(key, value);
            }
        });
    }

    /** Copies every property but the primary key, so the target keeps its own id. */
    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Set.of("id"));
    }

    /** Copies every value; with copyId false the id stays as it was. */
    public static void copy(DynamicObject from, DynamicObject to, boolean copyId) {
        copy(from, to, copyId ? Collections.emptySet() : Set.of("id"));
    }
}
