/* Stand-in for the HR platform's cross-app service call: dispatches to the stand-in services of other apps. */
package kd.hr.hbp.business.servicehelper;

import standin.Services;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] args) {
        return Services.invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return Services.invoke(appId, serviceName, methodName, args);
    }
}
