/* Stand-in for the platform's cross-app service call: dispatches to the stand-in services of other apps. */
package kd.wtc.wtbs.business.servicehelper;

import standin.Services;

public final class WTCServiceHelper {
    private WTCServiceHelper() {
    }

    /**
     * This stub ignores cloudId and dispatches on appId alone, unlike the platform, which passes
     * the cloud id on to its service dispatch.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] args) {
        return Services.invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return Services.invoke(appId, serviceName, methodName, args);
    }

    /** The wts app's services, called by service and method name. */
    public static Object invokeWtcWtsBizService(String serviceName, String methodName, Object[] args) {
        return Services.invoke("wts", serviceName, methodName, args);
    }

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] args) {
        return Services.invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeWtcWtisBizService(String serviceName, String methodName, Object[] args) {
        return Services.invoke("wtis", serviceName, methodName, args);
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeWtcWtpBizService(String serviceName, String methodName, Object[] args) {
        return (T) Services.invoke("wtp", serviceName, methodName, args);
    }
}
