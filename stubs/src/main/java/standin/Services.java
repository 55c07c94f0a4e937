/* Stand-in support: the other apps' services that cross-app calls reach, registered by app and service name. */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

public final class Services {
    private static final Map<String, Object> REGISTERED = new ConcurrentHashMap<>();

    static {
        register("hrpi", "IHRPIPersonService", new HrpiPersonService());
        register("wtbs", "IMobileSchemeQueryService", new MobileSchemeService());
        register("wtabm", "IVaBillService", new BillAppService("wtabm_vabill"));
        register("wts", "ISwsBillService", new BillAppService("wts_swsbill"));
        register("wtam", "ITpBillService", new BillAppService("wtam_busitripbill"));
        register("wtom", "IOtBillService", new BillAppService("wtom_overtimebill"));
        register("wtpm", "ISignCardBillService", new BillAppService("wtpm_supsignbill"));
        register("wtabm", "IVaBatchBillService", new BillAppService("wtabm_vabatchbill"));
        register("wtpd", "ISignCardService", new BillAppService("wtpd_signcard"));
        register("brm", "IBRMPolicyService", new BrmPolicyService());
    }

    private Services() {
    }

    public static void register(String app, String service, Object implementation) {
        REGISTERED.put(app + "/" + service, implementation);
    }

    /** Calls the named method of a registered service; a service or method that is not there throws. */
    public static Object invoke(String app, String service, String method, Object[] args) {
        Object target = REGISTERED.get(app + "/" + service);
        int count = args == null ? 0 : args.length;
        if (target != null) {
            for (Method candidate : target.getClass().getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == count) {
                    try {
                        return candidate.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new KDBizException("service not found: " + app + "/" + service + "." + method);
    }
}
