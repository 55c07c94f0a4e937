/* Stand-in for the platform's extension-plugin factory: the plugins are the implementations on the class path (ServiceLoader). */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public final class WTCPluginProxyFactory {
    private WTCPluginProxyFactory() {
    }

    public static <T> WTCPluginProxy<T> create(Class<T> type, String extensionPoint) {
        List<T> plugins = new ArrayList<>();
        ServiceLoader.load(type).forEach(plugins::add);
        return new WTCPluginProxy<>(plugins);
    }
}
