/*
 * Stand-in for the platform's person filter: a rule's conditions (wtbd_perfilterconfig, by metanumber and
 * basedataid) are matched against the attendance persons (wtp_attendperson) and file versions (wtp_attfilebase)
 * kept in the store.
 */
package kd.wtc.wtbs.business.personfilter;

import java.util.ArrayList;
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
    private static final String FILE_PREFIX = "wtp_attfilebase.";
    private final HRBaseServiceHelper configHelper = new HRBaseServiceHelper("wtbd_perfilterconfig");

    public static PersonFilterServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * {"attperson": the given persons meeting every condition of the rule on person fields, "attfile": the file
     * versions (wtp_attfilebase rows) of those persons meeting every condition on file fields (a param
     * "wtp_attfilebase.<field>")}; with conditions on file fields, the persons are those of the versions.
     */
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
        List<QFilter> personFilters = new ArrayList<>();
        List<QFilter> fileFilters = new ArrayList<>();
        for (ConditionExpressInfo express : expresses) {
            if (express.getParam().startsWith(FILE_PREFIX)) {
                fileFilters.add(new QFilter(express.getParam().substring(FILE_PREFIX.length()), express.getOperators(), express.getValue()));
            } else {
                personFilters.add(new QFilter(express.getParam(), express.getOperators(), express.getValue()));
            }
        }
        personFilters.add(new QFilter("id", "in", personIds));
        Set<Long> persons = Store.find("wtp_attendperson", personFilters.toArray(new QFilter[0])).stream()
                .map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        if (!fileFilters.isEmpty()) {
            fileFilters.add(new QFilter("attperson.id", "in", persons));
            List<DynamicObject> files = Store.find("wtp_attfilebase", fileFilters.toArray(new QFilter[0]));
            result.put("attfile", files.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
            persons = files.stream().map(dy -> dy.getLong("attperson.id")).collect(Collectors.toSet());
        }
        result.put("attperson", persons);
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
