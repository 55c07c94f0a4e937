/* Stand-in for the ERP platform's request context: the current user, org and tenant of this thread. */
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private final long currUserId = 1L;

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** Stand-in internal: hands a context on to a worker thread. */
    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public long getCurrUserId() {
        return currUserId;
    }
}
