/*
 * Stand-in for the platform's person filter: a rule's conditions (wtbd_perfilterconfig, by metanumber and
 * basedataid) are matched against the attendance persons (wtp_attendperson) kept in the store.
 */
package kd.wtc.wtbs.business.personfilter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Store;

public class PersonFilterServiceImpl {
    private static final PersonFilterServiceImpl INSTANCE = new PersonFilterServiceImpl();
    private final HRBaseServiceHelper configHelper = new HRBaseServiceHelper("wtbd_perfilterconfig");

    public static PersonFilterServiceImpl getInstance() {
        return INSTANCE;
    }

    /** {"attperson": the given persons meeting every condition of the rule, "attfile": file versions named by it (none)}. */
    public Map<String, Object> getFilterInfo(Long ruleId, String metaEntity, Set<Long> personIds) {
        Map<String, Object> result = new HashMap<>();
        result.put("attfile", new HashSet<Long>());
        DynamicObject config = configHelper.loadDynamicObject(new QFilter[]{new QFilter("metanumber", "=", metaEntity),
                new QFilter("basedataid", "=", ruleId)});
        if (config == null) {
            result.put("attperson", new HashSet<Long>());
            return result;
        }
        List<ConditionExpressInfo> expresses = JSON.parseObject(config.getString("conditions"), RuleConditionInfo.class).getConditionExpressList();
        QFilter[] filters = new QFilter[expresses.size() + 1];
        filters[0] = new QFilter("id", "in", personIds);
        for (int i = 0; i < expresses.size(); i++) {
            filters[i + 1] = new QFilter(expresses.get(i).getParam(), expresses.get(i).getOperators(), expresses.get(i).getValue());
        }
        result.put("attperson", Store.find("wtp_attendperson", filters).stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
        return result;
    }

    /** Keeps the conditions of a rule. */
    public void updateConfig(String formId, String conditions, Long pk) {
        DynamicObject config = configHelper.loadDynamicObject(new QFilter[]{new QFilter("metanumber", "=", formId), new QFilter("basedataid", "=", pk)});
        if (config == null) {
            config = configHelper.generateEmptyDynamicObject();
            config.set("metanumber", formId);
            config.set("basedataid", pk);
        }
        config.set("conditions", conditions);
        configHelper.save(new DynamicObject[]{config});
    }
}
