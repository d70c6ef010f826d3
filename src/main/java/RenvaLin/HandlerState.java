package RenvaLin;

/**
 * What a handler keeps between its calls: how often and when it was last used.
 */
class HandlerState {
    private int useCount = 0;
    private long lastUsed = 0;

    /** Notes a use of the handler now. */
    public void touch() {
        useCount++;
        lastUsed = System.currentTimeMillis();
    }

    public int getUseCount() {
        return useCount;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    /** True when the handler was not used for the given milliseconds. */
    public boolean isIdle(long millis) {
        return System.currentTimeMillis() - lastUsed >= millis;
    }
}
