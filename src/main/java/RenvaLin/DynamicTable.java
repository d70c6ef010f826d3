package RenvaLin;

import java.util.Vector;

/**
 * A QPACK table (RFC 9204 section 3): the static table of appendix A (new DynamicTable(false)) or a
 * dynamic table (new DynamicTable(true)) whose entries are addressed by absolute index (0 for the
 * first entry ever inserted) and evicted oldest first when the capacity in bytes is exceeded.
 */
class DynamicTable {
    private static final String[][] STATIC = {
        { ":authority", "" }, { ":path", "/" }, { "age", "0" }, { "content-disposition", "" },
        { "content-length", "0" }, { "cookie", "" }, { "date", "" }, { "etag", "" },
        { "if-modified-since", "" }, { "if-none-match", "" }, { "last-modified", "" }, { "link", "" },
        { "location", "" }, { "referer", "" }, { "set-cookie", "" }, { ":method", "CONNECT" },
        { ":method", "DELETE" }, { ":method", "GET" }, { ":method", "HEAD" }, { ":method", "OPTIONS" },
        { ":method", "POST" }, { ":method", "PUT" }, { ":scheme", "http" }, { ":scheme", "https" },
        { ":status", "103" }, { ":status", "200" }, { ":status", "304" }, { ":status", "404" },
        { ":status", "503" }, { "accept", "*/*" }, { "accept", "application/dns-message" },
        { "accept-encoding", "gzip, deflate, br" }, { "accept-ranges", "bytes" },
        { "access-control-allow-headers", "cache-control" }, { "access-control-allow-headers", "content-type" },
        { "access-control-allow-origin", "*" }, { "cache-control", "max-age=0" },
        { "cache-control", "max-age=2592000" }, { "cache-control", "max-age=604800" },
        { "cache-control", "no-cache" }, { "cache-control", "no-store" },
        { "cache-control", "public, max-age=31536000" }, { "content-encoding", "br" },
        { "content-encoding", "gzip" }, { "content-type", "application/dns-message" },
        { "content-type", "application/javascript" }, { "content-type", "application/json" },
        { "content-type", "application/x-www-form-urlencoded" }, { "content-type", "image/gif" },
        { "content-type", "image/jpeg" }, { "content-type", "image/png" }, { "content-type", "text/css" },
        { "content-type", "text/html; charset=utf-8" }, { "content-type", "text/plain" },
        { "content-type", "text/plain;charset=utf-8" }, { "range", "bytes=0-" },
        { "strict-transport-security", "max-age=31536000" },
        { "strict-transport-security", "max-age=31536000; includesubdomains" },
        { "strict-transport-security", "max-age=31536000; includesubdomains; preload" },
        { "vary", "accept-encoding" }, { "vary", "origin" }, { "x-content-type-options", "nosniff" },
        { "x-xss-protection", "1; mode=block" }, { ":status", "100" }, { ":status", "204" },
        { ":status", "206" }, { ":status", "302" }, { ":status", "400" }, { ":status", "403" },
        { ":status", "421" }, { ":status", "425" }, { ":status", "500" }, { "accept-language", "" },
        { "access-control-allow-credentials", "FALSE" }, { "access-control-allow-credentials", "TRUE" },
        { "access-control-allow-headers", "*" }, { "access-control-allow-methods", "get" },
        { "access-control-allow-methods", "get, post, options" }, { "access-control-allow-methods", "options" },
        { "access-control-expose-headers", "content-length" }, { "access-control-request-headers", "content-type" },
        { "access-control-request-method", "get" }, { "access-control-request-method", "post" },
        { "alt-svc", "clear" }, { "authorization", "" },
        { "content-security-policy", "script-src 'none'; object-src 'none'; base-uri 'none'" },
        { "early-data", "1" }, { "expect-ct", "" }, { "forwarded", "" }, { "if-range", "" },
        { "origin", "" }, { "purpose", "prefetch" }, { "server", "" }, { "timing-allow-origin", "*" },
        { "upgrade-insecure-requests", "1" }, { "user-agent", "" }, { "x-forwarded-for", "" },
        { "x-frame-options", "deny" }, { "x-frame-options", "sameorigin" }
    };

    private final boolean dynamic;
    /** Entries, oldest first. */
    private final Vector entries = new Vector();
    private long capacity = 0;
    private long used = 0;
    /** The number of entries ever inserted (the Insert Count). */
    public long totalInserts = 0;

    public DynamicTable(boolean dynamic) {
        this.dynamic = dynamic;
        if (!dynamic)
            for (int i = 0; i < STATIC.length; i++)
                entries.add(new DynamicTableEntry(STATIC[i][0], STATIC[i][1]));
    }

    public long getCapacity() {
        return capacity;
    }

    public long getInsertCount() {
        return totalInserts;
    }

    public int size() {
        return entries.size();
    }

    private long dropped() {
        return dynamic ? totalInserts - entries.size() : 0;
    }

    /** The entry at an absolute index (static: its index in the static table). */
    public DynamicTableEntry getEntry(int index) {
        long i = index - dropped();
        if (i < 0 || i >= entries.size())
            throw new CompressionException(512, "Invalid " + (dynamic ? "dynamic" : "static") + " table index " + index + ".");
        return (DynamicTableEntry) entries.get((int) i);
    }

    /** The absolute index of the newest entry with this name and value, -1 if none. */
    public int indexOf(String name, String value) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            DynamicTableEntry e = (DynamicTableEntry) entries.get(i);
            if (e.getName().equals(name) && e.getValue().equals(value))
                return (int) (i + dropped());
        }
        return -1;
    }

    /** The absolute index of the newest entry with this name, -1 if none. */
    public int indexOfName(String name) {
        for (int i = entries.size() - 1; i >= 0; i--)
            if (((DynamicTableEntry) entries.get(i)).getName().equals(name))
                return (int) (i + dropped());
        return -1;
    }

    public boolean canInsert(String name, String value) {
        return dynamic && new DynamicTableEntry(name, value).getSize() <= capacity;
    }

    /** Inserts an entry, evicting the oldest ones to make room; returns its absolute index. */
    public int insert(String name, String value) {
        if (!dynamic)
            throw new CompressionException(513, "The static table is read-only.");
        DynamicTableEntry e = new DynamicTableEntry(name, value);
        if (e.getSize() > capacity)
            throw new CompressionException(513, "Entry of " + e.getSize() + " bytes exceeds the dynamic table capacity " + capacity + ".");
        evict(capacity - e.getSize());
        entries.add(e);
        used += e.getSize();
        return (int) (totalInserts++);
    }

    public void setCapacity(long capacity) {
        evict(capacity);
        this.capacity = capacity;
    }

    private void evict(long limit) {
        while (used > limit && entries.size() > 0) {
            used -= ((DynamicTableEntry) entries.remove(0)).getSize();
        }
    }
}
