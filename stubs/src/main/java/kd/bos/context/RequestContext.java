/* Stand-in for the ERP platform's request context: the current user, org and tenant of this thread. */
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    public static RequestContext get() {
        return CURRENT.get();
    }
}
