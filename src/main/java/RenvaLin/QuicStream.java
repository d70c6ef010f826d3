package RenvaLin;

import java.util.Hashtable;

/**
 * A QUIC stream: its ID (the two low bits give its type, RFC 9000 section 2.1: 0 client-initiated
 * bidirectional, 1 server-initiated bidirectional, 2 client-initiated unidirectional, 3
 * server-initiated unidirectional), the offset of the data sent, and the data received put in
 * order by offset.
 */
class QuicStream {
    private final long id;
    private long sendOffset = 0;
    private long receiveOffset = 0;
    private long finalSize = -1;
    private boolean finSent = false;
    private final Hashtable pending = new Hashtable();

    public QuicStream(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return (int) (id & 3);
    }

    public boolean isUnidirectional() {
        return (id & 2) != 0;
    }

    /** Whether all data up to the final size has been received. */
    public boolean isFinished() {
        return finalSize >= 0 && receiveOffset >= finalSize;
    }

    public boolean isFinSent() {
        return finSent;
    }

    /** Reserves len bytes of the stream's send offset; returns the offset they start at. */
    public long nextSendOffset(int len, boolean fin) {
        long o = sendOffset;
        sendOffset += len;
        if (fin)
            finSent = true;
        return o;
    }

    /** Takes a received STREAM frame; returns the data now in order (empty when a gap remains). */
    public byte[] receive(StreamFrame frame) {
        if (frame.fin)
            finalSize = frame.offset + frame.data.length;
        byte[] held = (byte[]) pending.get(Long.valueOf(frame.offset));
        if (frame.offset + frame.data.length > receiveOffset && (held == null || held.length < frame.data.length))
            pending.put(Long.valueOf(frame.offset), frame.data);
        FrameBuffer out = new FrameBuffer();
        boolean progress = true;
        while (progress) {
            progress = false;
            for (java.util.Enumeration e = pending.keys(); e.hasMoreElements();) {
                Long off = (Long) e.nextElement();
                byte[] d = (byte[]) pending.get(off);
                if (off.longValue() <= receiveOffset) {
                    pending.remove(off);
                    int skip = (int) (receiveOffset - off.longValue());
                    if (skip < d.length) {
                        out.write(d, skip, d.length - skip);
                        receiveOffset += d.length - skip;
                    }
                    progress = true;
                    break;
                }
            }
        }
        return out.toByteArray();
    }
}
