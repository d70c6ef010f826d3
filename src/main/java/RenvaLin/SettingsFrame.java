package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * HTTP/3 SETTINGS frame (type 0x04): identifier/value pairs, both variable-length integers
 * (RFC 9114 section 7.2.4). QPACK_MAX_TABLE_CAPACITY (0x01) and QPACK_BLOCKED_STREAMS (0x07)
 * default to 0; SETTINGS_MAX_FIELD_SECTION_SIZE (0x06) is unlimited (-1) when absent.
 */
class SettingsFrame extends Http3Frame {
    public static final long QPACK_MAX_TABLE_CAPACITY = 0x01;
    public static final long MAX_FIELD_SECTION_SIZE = 0x06;
    public static final long QPACK_BLOCKED_STREAMS = 0x07;

    private Hashtable settings = new Hashtable();

    public SettingsFrame() {
        this.type = 4;
    }

    public long getSetting(long id, long def) {
        Long v = (Long) settings.get(Long.valueOf(id));
        return v == null ? def : v.longValue();
    }

    public void setSetting(long id, long value) {
        settings.put(Long.valueOf(id), Long.valueOf(value));
    }

    public long getQpackMaxTableCapacity() {
        return getSetting(QPACK_MAX_TABLE_CAPACITY, 0);
    }

    public void setQpackMaxTableCapacity(long v) {
        setSetting(QPACK_MAX_TABLE_CAPACITY, v);
    }

    public long getQpackBlockedStreams() {
        return getSetting(QPACK_BLOCKED_STREAMS, 0);
    }

    public void setQpackBlockedStreams(long v) {
        setSetting(QPACK_BLOCKED_STREAMS, v);
    }

    public long getMaxFieldSectionSize() {
        return getSetting(MAX_FIELD_SECTION_SIZE, -1);
    }

    public void setMaxFieldSectionSize(long v) {
        setSetting(MAX_FIELD_SECTION_SIZE, v);
    }

    @Override
    protected void encode() {
        FrameBuffer buffer = new FrameBuffer();
        for (Enumeration e = settings.keys(); e.hasMoreElements();) {
            Long id = (Long) e.nextElement();
            buffer.writeVarInt(id.longValue());
            buffer.writeVarInt(((Long) settings.get(id)).longValue());
        }
        this.payload = buffer.toByteArray();
    }

    @Override
    protected void decode() {
        FrameBuffer buffer = new FrameBuffer(this.payload);
        settings.clear();
        while (buffer.remaining() > 0) {
            Long id = Long.valueOf(buffer.readVarInt());
            if (settings.containsKey(id))
                throw new CompressionException(265, "H3_SETTINGS_ERROR: setting 0x" + Long.toHexString(id.longValue()) + " repeated.");
            settings.put(id, Long.valueOf(buffer.readVarInt()));
        }
    }

    @Override
    public String toString() {
        return "[Http3.SettingsFrame] QpackMaxTableCapacity(" + getQpackMaxTableCapacity() + "), QpackBlockedStreams("
                + getQpackBlockedStreams() + "), MaxFieldSectionSize(" + getMaxFieldSectionSize() + ")";
    }
}
