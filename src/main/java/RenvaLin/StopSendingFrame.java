package RenvaLin;

/**
 * STOP_SENDING frame (type 0x05): stream ID, application error code.
 */
class StopSendingFrame extends QuicFrame {
    public long streamId;
    public long errorCode;

    public StopSendingFrame() {
        type = 5;
    }

    public StopSendingFrame(long streamId, long errorCode) {
        type = 5;
        this.streamId = streamId;
        this.errorCode = errorCode;
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        streamId = buf.readVarInt();
        errorCode = buf.readVarInt();
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(5);
        buf.writeVarInt(streamId);
        buf.writeVarInt(errorCode);
    }

    @Override
    public String toString() {
        return "STOP_SENDING: (StreamId: " + streamId + ", Error: " + errorCode + ")";
    }
}
