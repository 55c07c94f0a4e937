/* Stand-in for the HR platform's extension-plugin proxy: the plugins found for one extension point. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final List<T> plugins;

    public HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** Calls every plugin and returns their results; empty when there is no plugin. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        plugins.forEach(plugin -> results.add(call.apply(plugin)));
        return results;
    }
}
