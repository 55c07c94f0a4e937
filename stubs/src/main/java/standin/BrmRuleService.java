/*
 * Stand-in for the rule app's scene and rule-engine services. A scene's input parameters are the store's
 * brm_sceneparam rows (scene, number, inputobject, entry "inputdynprop" of field numbers). A policy (brm_policy_edit)
 * has entry rows "rules" (param: "<input>.<path>", value, results: {output: value}) tried in order; the first
 * whose input value (an object's id) equals value gives its results, else the policy's defaultresults when
 * retrundefault is set. An unknown policy is refused with response code 500.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BrmRuleService {
    public List<Map<String, Object>> getSceneInputParams(Long sceneId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject param : Store.find("brm_sceneparam", new QFilter("scene", "=", sceneId))) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("number", param.getString("number"));
            map.put("inputobject", param.get("inputobject"));
            List<Map<String, String>> props = new ArrayList<>();
            param.getDynamicObjectCollection("inputdynprop").forEach(prop -> props.add(Map.of("number", prop.getString("number"))));
            map.put("inputdynprop", props);
            result.add(map);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> callRuleEngine(Map<String, Object> request) {
        Map<String, Object> inputs = (Map<String, Object>) request.get("inputParams");
        Map<String, Object> response = new LinkedHashMap<>();
        List<Map<String, Object>> policyResults = new ArrayList<>();
        for (Object policyId : (List<Object>) request.get("executePolicyIds")) {
            List<DynamicObject> found = Store.find("brm_policy_edit", new QFilter("id", "=", policyId));
            if (found.isEmpty()) {
                response.put("responseCode", "500");
                response.put("responseDesc", "policy " + policyId + " not found");
                return response;
            }
            List<Map<String, Object>> ruleResults = new ArrayList<>();
            for (DynamicObject rule : found.get(0).getDynamicObjectCollection("rules")) {
                if (rule.getString("value").equals(inputValue(inputs, rule.getString("param")))) {
                    ruleResults.add(Map.of("matchResults", new LinkedHashMap<>(rule.getDynamicObject("results").rawValues())));
                    break;
                }
            }
            Map<String, Object> policyResult = new LinkedHashMap<>();
            policyResult.put("ruleResults", ruleResults);
            DynamicObject defaults = found.get(0).getDynamicObject("defaultresults");
            policyResult.put("defaultResults", found.get(0).getBoolean("retrundefault") && defaults != null
                    ? new LinkedHashMap<>(defaults.rawValues()) : new LinkedHashMap<>());
            policyResults.add(policyResult);
        }
        response.put("responseCode", "200");
        response.put("responseDesc", "success");
        response.put("policyResults", policyResults);
        return response;
    }

    private static String inputValue(Map<String, Object> inputs, String param) {
        String[] parts = param.split("\\.", 2);
        Object value = inputs.get(parts[0]);
        if (value instanceof DynamicObject && parts.length > 1) {
            value = ((DynamicObject) value).get(parts[1]);
        }
        return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
    }
}
