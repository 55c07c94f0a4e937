/* Stand-in support: the platform's code-rule service, on the code-rule helper's counters. */
package standin;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

public class CodeRuleService implements ICodeRuleService {
    @Override
    public String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        return CodeRuleServiceHelper.getNumber(entityNumber, dataEntity, orgId);
    }
}
