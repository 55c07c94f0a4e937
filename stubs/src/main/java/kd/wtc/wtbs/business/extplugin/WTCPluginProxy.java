/* Stand-in for the platform's extension-plugin proxy: the plugins found for one extension point. */
package kd.wtc.wtbs.business.extplugin;

import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {
    private final List<T> plugins;

    public WTCPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public List<T> getPlugins() {
        return plugins;
    }

    /** Calls every plugin in turn. */
    public void invokeReplace(Consumer<? super T> call) {
        plugins.forEach(call);
    }

    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }
}
