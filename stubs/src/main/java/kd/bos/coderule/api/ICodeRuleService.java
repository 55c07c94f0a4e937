/* Stand-in for the ERP platform's code-rule service: the next number of an entity's code rule. */
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICodeRuleService {
    String getNumber(String entityNumber, DynamicObject dataEntity, String orgId);
}
