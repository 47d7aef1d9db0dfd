// Stand-in for the platform's RequestContext.
package kd.bos.context;

public class RequestContext {

    /**
     * One instance for all threads, unlike the platform's per-thread context.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;

    private String tenantId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
