/*
 * Builds a lookup of selectable fields from one fixed scene-rule configuration record. Each entry
 * row carries an input object's number and name, plus a JSON array of field descriptors. Every
 * descriptor becomes a key "inputnumber.Name" mapped to the caption "inputname.displayName". When
 * a descriptor has no display name, it is taken from the entity metadata of the row's input
 * object, which is loaded at most once per row and only when needed.
 */
package kd.wtc.wtp.business.vacation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class VaBaseSetService {
    /**
     * Static, so one helper for the scene-rule configuration entity serves every call.
     */
    private static final HRBaseServiceHelper WTBD_SCENERULECFG_HELPER =
        new HRBaseServiceHelper("wtbd_scenerulecfg");

    /**
     * parse configuration of vacation scene rule
     *
     * @return map of item value to caption
     */
    public Map<String, LocaleString> parseVaSceneRule() {
        DynamicObject vaSceneRule = WTBD_SCENERULECFG_HELPER.loadSingle(1807898543386553344L);
        Map<String, LocaleString> resMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObjectCollection entryList = vaSceneRule.getDynamicObjectCollection("entryentity");
        for (DynamicObject entryDyn : entryList) {
            String dynProp = entryDyn.getString("dynprop");
            String inputNUmber = entryDyn.getString("inputnumber");
            String inputName = entryDyn.getString("inputname");
            // Rows with no descriptor JSON add nothing to the map.
            if (WTCStringUtils.isEmpty(dynProp)) {
                continue;
            }
            JSONArray jsonArray = JSON.parseArray(dynProp);
            // Reset for each row, so property lookups resolve against this row's input object
            // only.
            MainEntityType entityType = null;
            for (Object json : jsonArray) {
                JSONObject jsonObj = (JSONObject)json;
                String displayName = jsonObj.getString("fDName");
                if (HRStringUtils.isEmpty(displayName)) {
                    // 缺省取entityType中属性的显示名称
                    if (entityType == null) {
                        // 获取元数据
                        DynamicObject inputObject = entryDyn.getDynamicObject("inputobject");
                        if (inputObject != null) {
                            entityType = EntityMetadataCache.getDataEntityType(inputObject.getString("number"));
                        }
                    }
                    // With no input object or no matching property, displayName keeps the empty
                    // value read from the descriptor.
                    if (entityType != null) {
                        DynamicProperty property = entityType.getProperty(jsonObj.getString("Name"));
                        if (property != null) {
                            displayName = property.getDisplayName().getLocaleValue();
                        }
                    }
                }
                // 拼接显示文案
                String captionName = ResManager.loadKDString("{0}.{1}", "VaBaseSetService_1", "wtc-wtp-business",
                    inputName, displayName);
                LocaleString caption = new LocaleString(captionName);
                // For example, inputnumber "emp" and Name "age" give "emp.age"; a repeated key
                // replaces the earlier caption.
                String itemValue = String.join(".", inputNUmber, jsonObj.getString("Name"));
                resMap.put(itemValue, caption);
            }
        }
        // The map is empty when no row has descriptors.
        return resMap;
    }
}
