/* Stand-in for the ERP platform's entity property: its name and display name. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;

public class DynamicProperty {
    private final String name;
    private final LocaleString displayName;

    public DynamicProperty(String name, LocaleString displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
