package RenvaLin;

/**
 * The target of DeferredCall: a component whose record operations are handed over from
 * another thread and run under its monitor (the caller waits on the monitor until the call
 * is done).
 */
public abstract class RecordSink2 {
    public final Object monitor = new Object();

    /** Runs an operation over all records in the range given. */
    public abstract void runForAll(int operation, int first, int count, int flags);

    /** Sends a record. */
    public abstract void emitRecord(int type, String name, int length, byte[] data, boolean last, boolean urgent);

    /** Applies the filters that match the name to the records given. */
    public abstract void evaluateFilters(String name, int first, int count);

    /** Empties the named record store. */
    public abstract void clearContents(String name, int flags);

    /** Keeps a record. */
    public abstract void addEntry(int type, String name, int length, byte[] data, boolean last, boolean urgent);
}
