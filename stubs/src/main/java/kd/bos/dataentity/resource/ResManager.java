/* Stand-in for the ERP platform's resource texts: returns the given text, {0}-style arguments filled. */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text.replace("'", "''"), args);
    }
}
