/* Stand-in for the ERP platform's resource texts: returns the given text, {0}-style (or %1$s-style) arguments filled. */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("%") ? String.format(text, args) : MessageFormat.format(text.replace("'", "''"), args);
    }
}
