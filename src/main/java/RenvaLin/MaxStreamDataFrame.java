package RenvaLin;

/**
 * MAX_STREAM_DATA frame (type 0x11): a stream's flow control limit.
 */
class MaxStreamDataFrame extends QuicFrame {
    public long streamId;
    public long maximumData;

    public MaxStreamDataFrame() {
        type = 0x11;
    }

    public MaxStreamDataFrame(long streamId, long maximumData) {
        type = 0x11;
        this.streamId = streamId;
        this.maximumData = maximumData;
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        streamId = buf.readVarInt();
        maximumData = buf.readVarInt();
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(0x11);
        buf.writeVarInt(streamId);
        buf.writeVarInt(maximumData);
    }

    @Override
    public String toString() {
        return "MAX_STREAM_DATA: (StreamId: " + streamId + ", Maximum Data: " + maximumData + ")";
    }
}
