package RenvaLin;

/**
 * HTTP/3 MAX_PUSH_ID frame (type 13): one variable-length integer, the largest push ID the client accepts.
 */
class NullBox extends DataBox {
    private long value = 0;

    public NullBox() {
        this.type = 13;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    protected void encode() {
        FrameBuffer buffer = new FrameBuffer();
        buffer.writeVarInt(value);
        this.payload = buffer.toByteArray();
    }

    @Override
    protected void decode() {
        value = new FrameBuffer(this.payload).readVarInt();
    }

    @Override
    public String toString() {
        return "[Http3.MaxPushIdFrame] Value(" + value + ")";
    }
}
