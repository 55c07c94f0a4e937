/* Stand-in for the rule app's policy service: adds a policy (with its rules and business units) to the store. */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BrmPolicyService {
    /** Saves the policy as brm_policy_edit; a number already taken is refused with result code 500. */
    public Map<String, Object> addPolicy(Map<String, Object> policy) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (!Store.find("brm_policy_edit", new QFilter("number", "=", policy.get("number"))).isEmpty()) {
            result.put("resultCode", 500);
            result.put("errorMsg", "编码“" + policy.get("number") + "”已存在。");
            return result;
        }
        DynamicObject object = Launcher.toObject(JSON.parseObject(JSON.toJSONString(policy)));
        object.set("scene", Launcher.toObject(new JSONObject(Map.of("id", policy.get("scene")))));
        Store.save("brm_policy_edit", java.util.List.of(object));
        result.put("resultCode", 200);
        result.put("policyId", object.getLong("id"));
        return result;
    }
}
