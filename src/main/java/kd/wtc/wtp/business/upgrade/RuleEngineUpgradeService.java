/*
 * Migrates business-rule policies of seven attendance scenes onto their "_v2" scenes.
 * startUpgradeTask loads the old scenes, the matching v2 scenes, the policies of the old scenes
 * and the wtp_ruleassociation rows with ruleset "2" that point to those policies, stopping with a
 * log line if the old scenes, policies or associations are not found. For each policy whose scene
 * has a v2 counterpart and each association pointing to it, getPolicyMap and getEntryRuleList
 * build a request, with genConditionDto rewriting condition parameters through the shared
 * FIELD_MAP. The remote brm IBRMPolicyService.addPolicy call then creates the new policy, and the
 * association is repointed to the returned id and saved.
 */
package kd.wtc.wtp.business.upgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;
import kd.wtc.wtp.common.constants.RuleEngingConstants;
import kd.wtc.wtp.constants.upgrade.UpgradeKDString;

public class RuleEngineUpgradeService implements RuleEngingConstants {

	private static final Log log = LogFactory.getLog(RuleEngineUpgradeService.class);

	private static final String PAGE_BRM_SCENE = "brm_scene";
	private static final String BRM_POLICY_EDIT = "brm_policy_edit";
	private static final String WTP_RULEASSOCIATION = "wtp_ruleassociation";

	/**
	 * Maps old condition parameter paths to attendance-file, attendance-person or department-job
	 * paths; genConditionDto replaces each parameter by its mapped value and treats a missing key
	 * as an unmappable condition.
	 */
	private static final Map<String, String> FIELD_MAP = Maps.newHashMapWithExpectedSize(128);

	static {
		FIELD_MAP.put("wtp_attfilebase.wtp_attfilebase.number", "wtp_attfilebase.wtp_attfilebase.number");
		FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.number", "wtp_attfilebase.wtp_attfilebase.number");
		FIELD_MAP.put("wtp_attfilebase.wtp_attfilebase.mode", "wtp_attfilebase.wtp_attfilebase.mode");
		FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.mode", "wtp_attfilebase.wtp_attfilebase.mode");
		FIELD_MAP.put("hrpi_depemp.hrpi_depemp.adminorg.id", "wtp_attfilebase.wtp_attfilebase.adminorg.id");
		FIELD_MAP.put("hrpi_depemp_rule.hrpi_depemp_rule.adminorg.id", "wtp_attfilebase.wtp_attfilebase.adminorg.id");
		FIELD_MAP.put("hrpi_empjobrel.hrpi_empjobrel.adminorg.id", "wtp_attfilebase.wtp_attfilebase.adminorg.id");
		FIELD_MAP.put("hrpi_empjobrel_rule.hrpi_empjobrel_rule.adminorg.id",
				"wtp_attfilebase.wtp_attfilebase.adminorg.id");
		FIELD_MAP.put("wtp_attfilebase.wtp_attfilebase.org.id", "wtp_attfilebase.wtp_attfilebase.org.id");
		FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.org.id",
				"wtp_attfilebase.wtp_attfilebase.org.id");
		FIELD_MAP.put("wtp_attfilebase.wtp_attfilebase.affiliateadminorg.id",
				"wtp_attfilebase.wtp_attfilebase.affiliateadminorg.id");
		FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.affiliateadminorg.id",
				"wtp_attfilebase.wtp_attfilebase.affiliateadminorg.id");
		FIELD_MAP.put("wtp_attfilebase.wtp_attfilebase.dependency.id",
				"wtp_attfilebase.wtp_attfilebase.dependency.id");
		FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.dependency.id",
				"wtp_attfilebase.wtp_attfilebase.dependency.id");
		FIELD_MAP.put("wtp_attfilebase.wtp_attfilebase.dependencytype.id",
				"wtp_attfilebase.wtp_attfilebase.dependencytype.id");
		FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.dependencytype.id",
				"wtp_attfilebase.wtp_attfilebase.dependencytype.id");

		FIELD_MAP.put("hrpi_pernontsprop.hrpi_pernontsprop.nationality.id",
				"wtp_attendperson.wtp_attendperson.nationality.id");
		FIELD_MAP.put("hrpi_pernontsprop_rule.hrpi_pernontsprop_rule.nationality.id",
				"wtp_attendperson.wtp_attendperson.nationality.id");
		FIELD_MAP.put("hrpi_employee.hrpi_employee.laborreltype.id",
				"wtp_attendperson.wtp_attendperson.laborreltype.id");
		FIELD_MAP.put("hrpi_depemp_rule.hrpi_depemp_rule.laborreltype.id",
				"wtp_attendperson.wtp_attendperson.laborreltype.id");
		FIELD_MAP.put("hrpi_empjobrel.hrpi_empjobrel.joblevel.id",
				"wtp_attendperson.wtp_attendperson.joblevel.id");
		FIELD_MAP.put("hrpi_empjobrel_rule.hrpi_empjobrel_rule.joblevel.id",
				"wtp_attendperson.wtp_attendperson.joblevel.id");
		FIELD_MAP.put("hrpi_empjobrel.hrpi_empjobrel.jobgrade.id",
				"wtp_attendperson.wtp_attendperson.jobgrade.id");
		FIELD_MAP.put("hrpi_empjobrel_rule.hrpi_empjobrel_rule.jobgrade.id",
				"wtp_attendperson.wtp_attendperson.jobgrade.id");
		FIELD_MAP.put("hrpi_pernontsprop.hrpi_pernontsprop.gender.id",
				"wtp_attendperson.wtp_attendperson.gender.id");
		FIELD_MAP.put("hrpi_pernontsprop_rule.hrpi_pernontsprop_rule.gender.id",
				"wtp_attendperson.wtp_attendperson.gender.id");
		FIELD_MAP.put("wtp_attendperson.wtp_attendperson.gender.id",
				"wtp_attendperson.wtp_attendperson.gender.id");

		FIELD_MAP.put("hrpi_depemp.hrpi_depemp.postype.id", "wtp_depempjob.wtp_depempjob.postype.id");
		FIELD_MAP.put("hrpi_depemp_rule.hrpi_depemp_rule.postype.id", "wtp_depempjob.wtp_depempjob.postype.id");
		FIELD_MAP.put("hrpi_depemp.hrpi_depemp.position.id", "wtp_depempjob.wtp_depempjob.position.id");
		FIELD_MAP.put("hrpi_empjobrel.hrpi_empjobrel.position.id",
				"wtp_depempjob.wtp_depempjob.position.id");
		FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.position.id",
				"wtp_depempjob.wtp_depempjob.position.id");
		FIELD_MAP.put("hrpi_depemp_rule.hrpi_depemp_rule.position.id",
				"wtp_depempjob.wtp_depempjob.position.id");
		FIELD_MAP.put("hrpi_empjobrel_rule.hrpi_empjobrel_rule.position.id",
				"wtp_depempjob.wtp_depempjob.position.id");
		FIELD_MAP.put("hrpi_empjobrel.hrpi_empjobrel.company.id",
				"wtp_depempjob.wtp_depempjob.company.id");
		FIELD_MAP.put("hrpi_empjobrel_rule.hrpi_empjobrel_rule.company.id",
				"wtp_depempjob.wtp_depempjob.company.id");
		FIELD_MAP.put("hrpi_empjobrel.hrpi_empjobrel.job.id",
				"wtp_depempjob.wtp_depempjob.job.id");
		FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.job.id",
				"wtp_depempjob.wtp_depempjob.job.id");
		FIELD_MAP.put("hrpi_empjobrel_rule.hrpi_empjobrel_rule.job.id",
				"wtp_depempjob.wtp_depempjob.job.id");
		// Makes every target path map to itself, so a condition already on a new path is kept
		// unchanged instead of being treated as unmappable; copying the values into a list avoids
		// changing the map while iterating its values view.
		for (String newParam : new ArrayList<>(FIELD_MAP.values())) {
			FIELD_MAP.put(newParam, newParam);
		}
	}

	/**
	 * Each query feeds the next: scene ids select policies, policy ids select associations, and
	 * the old scene number plus "_v2" selects the new scene id. Remote-call failures are logged
	 * and skipped, but a condition JSON that cannot be parsed throws and ends the task.
	 */
	public void startUpgradeTask() {
		log.info("RuleEngineUpgradeTask, start");

		HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_BRM_SCENE);
		Set<String> sceneNumbers = new HashSet<>(16);
		sceneNumbers.add("wtc_scene_idp");
		sceneNumbers.add("wtc_scene_vacation");
		sceneNumbers.add("wtc_scene_exception");
		sceneNumbers.add("wtc_scene_ad");
		sceneNumbers.add("wtc_scene_attendplan");
		sceneNumbers.add("wtc_scene_otp");
		sceneNumbers.add("wtc_scene_tp");
		DynamicObject[] sceneDys = helper.query("id,number",
				new QFilter[] {new QFilter("number", QCP.in, sceneNumbers)});
		if (sceneDys.length < 1) {
			log.info("RuleEngineUpgradeTask, scene not found");
			return;
		}

		Map<Long, String> sceneMap = new HashMap<>(sceneDys.length);
		for (DynamicObject scene : sceneDys) {
			// Stores the expected new number, e.g. scene "wtc_scene_ad" maps to "wtc_scene_ad_v2",
			// which is later looked up in newSceneMap.
			sceneMap.put(scene.getLong("id"), scene.getString("number") + "_v2");
		}
		Set<Long> sceneIds = Arrays.stream(sceneDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());

		Set<String> newSceneNumbers = new HashSet<>(16);
		newSceneNumbers.add("wtc_scene_idp_v2");
		newSceneNumbers.add("wtc_scene_vacation_v2");
		newSceneNumbers.add("wtc_scene_exception_v2");
		newSceneNumbers.add("wtc_scene_ad_v2");
		newSceneNumbers.add("wtc_scene_attendplan_v2");
		newSceneNumbers.add("wtc_scene_otp_v2");
		newSceneNumbers.add("wtc_scene_tp_v2");
		DynamicObject[] newSceneDys = helper.query("id,number",
				new QFilter[] {new QFilter("number", QCP.in, newSceneNumbers)});
		Map<String, Long> newSceneMap = new HashMap<>(sceneDys.length);
		for (DynamicObject scene : newSceneDys) {
			newSceneMap.put(scene.getString("number"), scene.getLong("id"));
		}

		HRBaseServiceHelper brmHelper = new HRBaseServiceHelper(BRM_POLICY_EDIT);
		DynamicObject[] policyDys = brmHelper
				.loadDynamicObjectArray(new QFilter[] {new QFilter("scene.id", QCP.in, sceneIds)});
		if (policyDys.length < 1) {
			log.info("RuleEngineUpgradeTask, policy not found");
			return;
		}
		Set<Long> policyIds = Arrays.stream(policyDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());

		HRBaseServiceHelper associationHelper = new HRBaseServiceHelper(WTP_RULEASSOCIATION);
		DynamicObject[] associationDys = associationHelper.loadDynamicObjectArray(new QFilter[] {
				new QFilter("policyid", QCP.in, policyIds), new QFilter("ruleset", QCP.equals, "2")});
		if (associationDys.length < 1) {
			log.info("RuleEngineUpgradeTask, wtp_ruleassociation not found");
			return;
		}

		for (DynamicObject policyDy : policyDys) {
			long policyId = policyDy.getLong("id");
			long sceneId = policyDy.getLong("scene.id");
			String sceneNumber = sceneMap.get(sceneId);
			if (StringUtils.isEmpty(sceneNumber)) {
				continue;
			}

			Long newSceneId = newSceneMap.get(sceneNumber);
			// A policy whose v2 scene does not exist is logged and left on its old scene.
			if (null == newSceneId) {
				log.info("RuleEngineUpgradeTask, scene not found:{}", sceneNumber);
				continue;
			}
			// Scans every association for each policy; each matching association triggers its own
			// addPolicy call, so two associations on one policy receive two separate new policies.
			for (DynamicObject associationDy : associationDys) {
				long asPolicyId = associationDy.getLong("policyid");
				if (policyId == asPolicyId) {
					Map<String, Object> policyMap = getPolicyMap(policyDy, newSceneId);
					log.info("RuleEngineUpgradeTask.invoke interface.requestMap:{}", policyMap);
					Map<String, Object> resultMap = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm",
							"IBRMPolicyService", "addPolicy", new Object[] {policyMap});
					// A response without resultCode, or with code 500, counts as failure, and the
					// association keeps its old policy id.
					if (resultMap.containsKey("resultCode")
							&& ((Integer) resultMap.get("resultCode")).intValue() != 500) {
						Long newPolicyId = (Long) resultMap.get("policyId");
						associationDy.set("policyid", newPolicyId);
						log.info("RuleEngineUpgradeTask, invoke interface success,policy[{}],new policy[{}]",
								policyId, newPolicyId);
						// Saves each repointed association with its own update as soon as its new
						// policy has been created.
						Object result = associationHelper.updateOne(associationDy);
						log.info("RuleEngineUpgradeTask, update association size[{}]",
								null == result ? 0 : result);
					} else {
						log.info("RuleEngineUpgradeTask, invoke interface fail,message[{}]",
								resultMap.get("errorMsg"));
					}
				}
			}
		}

		log.info("RuleEngineUpgradeTask, end");
	}

	/**
	 * Rewrites each condition in place and returns true if any parameter was missing from
	 * FIELD_MAP; the flag argument is a value copy, so callers must read the return value. An
	 * unmapped condition is first appended to sbCondition as display parameter, operator and
	 * display value followed by "；", then replaced by a string item on
	 * wtp_attfilebase.wtp_attfilebase.number compared with "==" to
	 * UpgradeKDString.invalidCondition().
	 */
	private boolean genConditionDto(List<ConditionDto> list, boolean flag, StringBuilder sbCondition) {
		for (ConditionDto conditionDto : list) {
			String param = conditionDto.getParam();
			String reParam = FIELD_MAP.get(param);
			if (HRStringUtils.isEmpty(reParam)) {
				sbCondition.append(conditionDto.getDisplayParam()).append(" ").append(conditionDto.getOperators()).append(" ")
						.append(conditionDto.getDisplayValue()).append("；");
				flag = true;
				// wtp_attfilebase.wtp_attfilebase.number
				reParam = "wtp_attfilebase.wtp_attfilebase.number";
				conditionDto.setDisplayParam(UpgradeKDString.attFile());
				conditionDto.setParamType("string");
				conditionDto.setOperators("==");
				conditionDto.setDisplayValue(UpgradeKDString.invalidCondition());
				conditionDto.setValue(UpgradeKDString.invalidCondition());
			}
			conditionDto.setParam(reParam);
		}
		return flag;
	}

	/**
	 * Builds the addPolicy request from the old policy, carrying over creator unit, mode, app,
	 * results, description, rule entries and business-unit entries, with the new scene id and
	 * enable "1".
	 */
	private Map<String, Object> getPolicyMap(DynamicObject dy, long newSceneId) {
		Map<String, Object> policyMap = new HashMap<>(32);

		String name = dy.getString("name");
		// Keeps the name up to its first underscore and appends the code-rule number, e.g.
		// "Leave_old" becomes "Leave" plus that number; a name without "_" is kept whole.
		String newName = name.split("_")[0];
		String codeRuleNumber = RuleEngingService.getCodeRuleNumber();
		policyMap.put("name", newName + codeRuleNumber);
		String number = dy.getString("number");
		String newNumber = number + codeRuleNumber;
		// Cuts to 50 characters, e.g. a 46-character number plus a 6-character code gives 52
		// characters and keeps the first 50.
		if (newNumber.length() > 50) {
			newNumber = newNumber.substring(0, 50);
		}
		policyMap.put("number", newNumber);
		policyMap.put("createbu", dy.getLong("createbu.id"));
		policyMap.put("policymode", dy.getString("policymode"));
		policyMap.put("bizappid", dy.getString("bizappid.id"));
		policyMap.put("scene", newSceneId);
		policyMap.put("enable", "1");
		policyMap.put("results", dy.getString("results"));
		policyMap.put("description", dy.getString("description"));

		List<Map<String, Object>> entryRuleList = getEntryRuleList(dy);
		// The key is omitted entirely when the policy has no rule entries.
		if (!CollectionUtils.isEmpty(entryRuleList)) {
			policyMap.put("entryrulelist", entryRuleList);
		}

		// Reads the "entrybulist" entries; each becomes a map of business-unit id and whether
		// sub-units are included.
		DynamicObjectCollection entryRuleListDys = dy.getDynamicObjectCollection("entrybulist");
		if (CollectionUtils.isNotEmpty(entryRuleListDys)) {
			List<Map<String, Object>> entryBuList = new ArrayList<>(2);
			for (DynamicObject object : entryRuleListDys) {
				Map<String, Object> map = new HashMap<>(4);
				map.put("entitybu", object.getLong("entitybu.id"));
				map.put("containssub", object.getBoolean("containssub"));
				entryBuList.add(map);
			}
			policyMap.put("entrybulist", entryBuList);
		}

		return policyMap;
	}

	/**
	 * Returns an empty list when there are no rule entries; otherwise one map per entry, whose
	 * filter condition is re-serialized after genConditionDto has rewritten its parameters.
	 */
	private List<Map<String, Object>> getEntryRuleList(DynamicObject dy) {
		List<Map<String, Object>> entryRuleList = new ArrayList<>(8);

		DynamicObjectCollection entryRuleListDys = dy.getDynamicObjectCollection("entryrulelist");
		if (null == entryRuleListDys || entryRuleListDys.size() == 0) {
			return entryRuleList;
		}

		for (DynamicObject object : entryRuleListDys) {
			Map<String, Object> map = new HashMap<>(8);
			OrmLocaleValue desc = (OrmLocaleValue) object.get("ruledescription");
			String condition = object.getString("filtercondition");
			OrmLocaleValue ruleName = (OrmLocaleValue) object.get("rulename");

			AccessDto accessDto;
			try {
				accessDto = (AccessDto) SerializationUtils.fromJsonString(condition, AccessDto.class);
			} catch (Exception e) {
				// A condition that cannot be parsed aborts the whole upgrade run with a plain
				// message.
				throw new KDBizException("parse error");
			}
			List<ConditionDto> list = accessDto.getConditionList();
			boolean flag = false;
			StringBuilder sbCondition = new StringBuilder(UpgradeKDString.condition());
			// When any condition was unmappable, the description becomes the collected invalid
			// conditions after the UpgradeKDString.condition() prefix, and the rule name becomes
			// the invalid marker plus a fresh code-rule number.
			if (genConditionDto(list, flag, sbCondition)) {
				String description = sbCondition.toString();
				// A 230-character description, for example, keeps its first 200 characters.
				if (sbCondition.length() > 200) {
					description = description.substring(0, 200);
				}
				desc.setLocaleValue(description);
				ruleName.setLocaleValue(UpgradeKDString.invalid() + RuleEngingService.getCodeRuleNumber());
			}
			// Rule names over 50 characters, rewritten or not, are cut to 50.
			if (ruleName.getLocaleValue().length() > 50) {
				ruleName.setLocaleValue(ruleName.getLocaleValue().substring(0, 50));
			}
			map.put("rulename", ruleName.getLocaleValue());
			map.put("rulenumber", object.getString("rulenumber"));
			map.put("ruleorder", object.getInt("ruleorder"));
			map.put("ruleenable", object.getBoolean("ruleenable"));
			map.put("ruledescription", desc.getLocaleValue());

			// Serializes the same AccessDto whose ConditionDto items genConditionDto changed in
			// place, so the request carries the remapped parameters.
			String conditionStr = SerializationUtils.toJsonString(accessDto);
			map.put("filtercondition", conditionStr);
			map.put("filterresult", object.getString("filterresult"));
			entryRuleList.add(map);
		}

		return entryRuleList;
	}

}
