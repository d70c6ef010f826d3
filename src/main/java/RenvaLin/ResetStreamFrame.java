package RenvaLin;

/**
 * RESET_STREAM frame (type 0x04): stream ID, application error code, final size.
 */
class ResetStreamFrame extends QuicFrame {
    public long streamId;
    public long errorCode;
    public long finalSize;

    public ResetStreamFrame() {
        type = 4;
    }

    public ResetStreamFrame(long streamId, long errorCode, long finalSize) {
        type = 4;
        this.streamId = streamId;
        this.errorCode = errorCode;
        this.finalSize = finalSize;
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        streamId = buf.readVarInt();
        errorCode = buf.readVarInt();
        finalSize = buf.readVarInt();
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(4);
        buf.writeVarInt(streamId);
        buf.writeVarInt(errorCode);
        buf.writeVarInt(finalSize);
    }

    @Override
    public String toString() {
        return "RESET_STREAM: (StreamId: " + streamId + ", Error: " + errorCode + ", FinalSize: " + finalSize + ")";
    }
}
