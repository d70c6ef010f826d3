package RenvaLin;

/**
 * CONNECTION_CLOSE frame: type 0x1c for a transport error (with the type of the frame that caused
 * it), 0x1d for an application error; then a reason phrase.
 */
class ConnectionCloseFrame extends QuicFrame {
    public long errorCode;
    public long frameType;
    public String reason = "";

    public ConnectionCloseFrame(int type) {
        this.type = type;
    }

    public ConnectionCloseFrame(int type, long errorCode, String reason) {
        this.type = type;
        this.errorCode = errorCode;
        this.reason = reason == null ? "" : reason;
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        errorCode = buf.readVarInt();
        if (type == 0x1c)
            frameType = buf.readVarInt();
        reason = StringUtil2.toText(buf.readBytes((int) buf.readVarInt()));
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(type);
        buf.writeVarInt(errorCode);
        if (type == 0x1c)
            buf.writeVarInt(frameType);
        buf.writeVarBytes(StringUtil2.toBytes(reason));
    }

    @Override
    public String toString() {
        return "CONNECTION_CLOSE: (" + (type == 0x1c ? "Transport" : "Application") + ", Error: 0x"
                + Long.toHexString(errorCode) + ", Reason: " + reason + ")";
    }
}
