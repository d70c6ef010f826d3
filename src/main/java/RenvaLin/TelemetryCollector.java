package RenvaLin;

import java.util.Hashtable;

/**
 * Usage counts of the driver, kept in memory: how many items of each category (3: rows fetched) each
 * connection used. Nothing is sent anywhere; a connection with DisableTelemetry=true is not counted
 * (its wrappers don't record).
 */
class TelemetryCollector {
    public static final int ROWS = 3;

    private final Hashtable<String, long[]> counts = new Hashtable<String, long[]>();

    public void record(Capabilities connection, int category, int count) {
        if (category < 0 || category > 15)
            throw new IllegalArgumentException("Invalid telemetry category: " + category);
        String key = key(connection);
        synchronized (counts) {
            long[] c = counts.get(key);
            if (c == null) {
                c = new long[16];
                counts.put(key, c);
            }
            c[category] += count;
        }
    }

    /** The count of the category recorded for the connection. */
    public long getCount(Capabilities connection, int category) {
        long[] c = counts.get(key(connection));
        return c == null || category < 0 || category > 15 ? 0 : c[category];
    }

    /** Forgets the counts of the connection. */
    public void reset(Capabilities connection) {
        counts.remove(key(connection));
    }

    private static String key(Capabilities connection) {
        if (connection instanceof ConnectionBase)
            return String.valueOf(((ConnectionBase) connection).getUserConnectionId());
        return String.valueOf(System.identityHashCode(connection));
    }
}
