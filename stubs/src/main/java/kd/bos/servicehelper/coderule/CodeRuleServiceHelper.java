/* Stand-in for the ERP platform's code-rule service: numbers from a counter per entity, kept in the store. */
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Store;

public final class CodeRuleServiceHelper {
    private CodeRuleServiceHelper() {
    }

    public static String getNumber(String entityName, DynamicObject object, String orgId) {
        return getBatchNumber(entityName, object, orgId, 1)[0];
    }

    /** Gives each object without a number the next number of the entity. */
    public static void injectNumbers(String entityName, DynamicObjectCollection objects) {
        for (DynamicObject object : objects) {
            if (object.getString("number") == null || object.getString("number").isEmpty()) {
                object.set("number", getNumber(entityName, object, null));
            }
        }
    }

    public static String[] getBatchNumber(String entityName, DynamicObject object, String orgId, int count) {
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = String.format("%s-%06d", entityName.toUpperCase(), Store.nextNumber(entityName));
        }
        return numbers;
    }
}
