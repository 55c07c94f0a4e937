/* Stand-in for the platform's attendance file query under a form's custom permission. */
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

public class AttFileF7QueryParam {
    private Set<Long> personSetIds;
    private String properties;
    private String permField;
    private String appId;
    private String formId;

    public Set<Long> getPersonSetIds() {
        return personSetIds;
    }

    public void setPersonSetIds(Set<Long> personSetIds) {
        this.personSetIds = personSetIds;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setPermField(String permField) {
        this.permField = permField;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    private Set<Long> setBoIds;

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }
}
