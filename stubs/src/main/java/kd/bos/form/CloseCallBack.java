/* Stand-in for the ERP platform's close callback: the plugin (or its class name) told when a shown form closes. */
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack {
    private final String className;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this(plugin == null ? null : plugin.getClass().getName(), actionId);
    }

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }
}
