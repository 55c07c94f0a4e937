/* Stand-in support: the other apps' services that cross-app calls reach, registered by app and service name. */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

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
        register("wtis", "IPayAttDataService", new BillAppService("wtis_payattdata"));
        register("brm", "IBRMPolicyService", new BrmPolicyService());
        register("brm", "IBRMSceneParamService", new BrmRuleService());
        register("brm", "IBRMRuleService", new BrmRuleService());
        register("hpfs", "IHPFSPersonChgService", new HrPersonChangeService());
        register("hrpi", "IHRPIPersonSyncService", new HrPersonChangeService());
        register("hrcs", "IHRCSStrategyService", new HrPersonChangeService());
        register("hrcs", "IHRCSMsgService", new HrPersonChangeService());
        register("wtis", "ICoordinationService", new CoordinationLogService());
    }

    private Services() {
    }

    public static void register(String app, String service, Object implementation) {
        REGISTERED.put(app + "/" + service, implementation);
    }

    /** Calls the named method of a registered service; a service or method that is not there throws. */
    public static Object invoke(String app, String service, String method, Object[] args) {
        // A name that is not registered is looked up in the app's services file; when that finds
        // nothing, computeIfAbsent stores no entry, so the file is read again on the next call.
        Object target = REGISTERED.computeIfAbsent(app + "/" + service, key -> appService(app, service));
        int count = args == null ? 0 : args.length;
        if (target != null) {
            for (Method candidate : target.getClass().getMethods()) {
                // Overloads are told apart only by parameter count: the first public method with
                // this name and count is called whatever its parameter types, and getMethods gives
                // no fixed order.
                if (candidate.getName().equals(method) && candidate.getParameterCount() == count) {
                    try {
                        return candidate.invoke(target, beans(args, candidate.getParameterTypes()));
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

    /** A map given for a parameter of a model type becomes that model (fastjson), so a caller need not know the type. */
    private static Object[] beans(Object[] args, Class<?>[] types) {
        Object[] call = args == null ? null : args.clone();
        for (int i = 0; call != null && i < call.length; i++) {
            if (call[i] instanceof Map && !types[i].isInstance(call[i])) {
                call[i] = TypeUtils.castToJavaBean((Map<String, Object>) call[i], types[i]);
            }
        }
        return call;
    }

    /** A service of the plug-in's own app, as its services file (/<app>-services.properties) names the class. */
    private static Object appService(String app, String service) {
        try (InputStream in = Services.class.getResourceAsStream("/" + app + "-services.properties")) {
            Properties names = new Properties();
            if (in != null) {
                names.load(in);
            }
            String name = names.getProperty(service);
            return name == null ? null : WTCAppContextHelper.getBean(Class.forName(name));
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
