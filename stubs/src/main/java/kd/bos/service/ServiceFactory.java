/* Stand-in for the ERP platform's service factory: the platform services the stand-in holds, by interface. */
package kd.bos.service;

import java.util.Map;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.exception.KDBizException;
import standin.CodeRuleService;

public final class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = Map.of(ICodeRuleService.class, new CodeRuleService());

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new KDBizException("service not found: " + type.getName());
        }
        return type.cast(service);
    }
}
