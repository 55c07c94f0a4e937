/* Stand-in for the ERP platform's cross-app service call: dispatches to the stand-in services of other apps. */
package kd.bos.servicehelper;

import standin.Services;

public final class DispatchServiceHelper {
    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return Services.invoke(appId, serviceName, methodName, args);
    }
}
