/*
 * Holds one deferred call to a RecordSink2, with its arguments, until another thread runs it
 * through op() under the sink's monitor. Each recording method sets a call code and its arguments.
 * A new recording overwrites the previous one, so only the last call recorded before op() runs.
 * op() reads and clears the code, dispatches to the matching sink method and then wakes all
 * threads waiting on the monitor. Those threads can then check isCompleted.
 */
package RenvaLin;

class DeferredCall {
    private RecordSink2 sink;
    private Object      monitor;

    /**
     * Call code: 0 none, 1 runForAll, 2 emitRecord, 3 evaluateFilters, 4 clearContents, 5
     * addEntry.
     */
    private int         pendingCall;
    private int         operationOrType;
    private int         first;

    private int         count;

    String              name;
    int                 length;
    byte[]              data;

    boolean             last;
    boolean             urgent;
    String              filterName;
    int                 filterFirst;

    /**
     * Shared slot: it carries the flags for codes 1 and 4 and the count for code 3.
     */
    int                 flagsOrCount;
    String              clearName;


    DeferredCall (RecordSink2 sink) {
        this.sink = sink;
        // The monitor is taken from the sink, so op() locks the same object as the sink's other
        // users.
        this.monitor = sink.monitor;
    }

    void prepareOperation(int operation, int first, int count, int flags) {
        this.pendingCall = 1;
        this.operationOrType = operation;
        this.first = first;
        this.count = count;
        this.flagsOrCount = flags;
    }

    void enqueueTask(int type, String name, int length,
            byte[] data, boolean last, boolean urgent) {
        this.pendingCall = 2;
        this.operationOrType = type;
        this.name = name;
        this.length = length;
        this.data = data;
        this.last = last;
        this.urgent = urgent;
    }

    void scheduleBatch(String name, int first, int count) {
        this.pendingCall = 3;
        this.filterName = name;
        this.filterFirst = first;
        this.flagsOrCount = count;
    }

    void executeTask(String name, int flags) {
        this.pendingCall = 4;
        this.clearName = name;
        this.flagsOrCount = flags;
    }

    void queueEntry(int type, String name, int length, byte[] data,
            boolean last, boolean urgent) {
        this.pendingCall = 5;
        this.operationOrType = type;
        this.name = name;
        this.length = length;
        this.data = data;
        this.last = last;
        this.urgent = urgent;
    }


    void op() {
        synchronized (monitor) {
            int call = 0;

            call = this.pendingCall;
            // Reading and clearing the code under the monitor runs each recorded call at most
            // once; a second op() with nothing new recorded hits case 0 and only notifies.
            this.pendingCall = 0;
            switch (call) {
                case 1:
                    this.sink.runForAll(this.operationOrType, this.first,
                            this.count, this.flagsOrCount);
                    break;
                case 2:
                    this.sink.emitRecord(this.operationOrType, this.name,
                            this.length, this.data, this.last,
                            this.urgent);
                    break;
                case 3:
                    this.sink.evaluateFilters(this.filterName, this.filterFirst,
                            this.flagsOrCount);
                    break;
                case 4:
                    this.sink.clearContents(this.clearName, this.flagsOrCount);
                    break;
                case 5:
                    this.sink.addEntry(this.operationOrType, this.name,
                            this.length, this.data, this.last,
                            this.urgent);
                    break;
                case 0:
            }
            // Lets waiting threads re-check isCompleted after the dispatch.
            SystemUtils.notifyAllOn(monitor);
        }
    }

    /**
     * Also true before anything has been recorded.
     */
    boolean isCompleted() {
        return pendingCall == 0;
    }
}
