package RenvaLin;

/**
 * HTTP/3 GOAWAY frame (type 7): one variable-length integer, the stream or push ID from which requests are not processed.
 */
class ByteBox extends DataBox {
    private long value = 0;

    public ByteBox() {
        this.type = 7;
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
        return "[Http3.GoawayFrame] Value(" + value + ")";
    }
}
