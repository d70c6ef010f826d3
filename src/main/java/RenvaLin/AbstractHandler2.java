package RenvaLin;

/**
 * Base of the handlers a HandlerContext manages: a handler works for credentials (C), keeps a state
 * (S) between its calls and holds the last result it gave (R). A managed handler adds itself to its
 * context. (AbstractHandler is an unrelated validating transform base.)
 */
abstract class AbstractHandler2<C, S, R> {
    protected final HandlerContext context;
    private C credentials;
    private S state;
    private R result;

    protected AbstractHandler2(HandlerContext context) {
        this.context = context;
        if (context != null && this instanceof ManagedHandler)
            context.add((ManagedHandler) this);
    }

    public HandlerContext getContext() {
        return context;
    }

    public C getCredentials() {
        return credentials;
    }

    public void setCredentials(C credentials) {
        this.credentials = credentials;
    }

    public S getState() {
        return state;
    }

    public void setState(S state) {
        this.state = state;
    }

    public R getResult() {
        return result;
    }

    public void setResult(R result) {
        this.result = result;
    }

    /** Takes the handler out of its context. */
    public void release() {
        if (context != null && this instanceof ManagedHandler)
            context.remove((ManagedHandler) this);
    }
}
