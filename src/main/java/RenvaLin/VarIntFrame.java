package RenvaLin;

/**
 * An HTTP/3 frame whose payload is one variable-length integer (GOAWAY, CANCEL_PUSH, MAX_PUSH_ID).
 */
abstract class VarIntFrame extends Http3Frame {
    private long value = 0;
    private final String label;

    protected VarIntFrame(int type, String label) {
        this.type = type;
        this.label = label;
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
        return "[" + label + "] Value(" + value + ")";
    }
}
