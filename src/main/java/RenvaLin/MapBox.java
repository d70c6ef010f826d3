package RenvaLin;

/**
 * HTTP/3 CANCEL_PUSH frame (type 3): one variable-length integer, the push ID of a server push to cancel.
 */
class MapBox extends DataBox {
    private long value = 0;

    public MapBox() {
        this.type = 3;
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
        return "[Http3.CancelPushFrame] Value(" + value + ")";
    }
}
