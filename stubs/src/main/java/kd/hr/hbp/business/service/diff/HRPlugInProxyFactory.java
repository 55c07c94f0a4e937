/* Stand-in for the HR platform's extension-plugin factory: the plugins are the implementations on the class path (ServiceLoader). */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public final class HRPlugInProxyFactory {
    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(Object owner, Class<T> type, String extensionPoint, Object filter) {
        List<T> plugins = new ArrayList<>();
        ServiceLoader.load(type).forEach(plugins::add);
        return new HRPluginProxy<>(plugins);
    }
}
