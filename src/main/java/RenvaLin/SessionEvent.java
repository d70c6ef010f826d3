package RenvaLin;

/** One event of a multiplexed session stream (open, header, data, trailer, ping, reset, close, cancel). */
public class SessionEvent {
    private final int streamId;
    private final String name;
    private final String value;
    private final byte[] data;
    private final boolean endOfStream;

    public SessionEvent(int streamId, String name, String value, byte[] data, boolean endOfStream) {
        this.streamId = streamId;
        this.name = name == null ? "" : name;
        this.value = value == null ? "" : value;
        this.data = data == null ? new byte[0] : data;
        this.endOfStream = endOfStream;
    }

    public int getStreamId() {
        return streamId;
    }

    /** The header name of a header or trailer event. */
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** The payload of a data or ping event. */
    public byte[] getData() {
        return data;
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }
}
