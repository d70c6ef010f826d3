package RenvaLin;

/**
 * STREAM_DATA_BLOCKED frame (type 0x15): a stream's data is held back by its flow control limit.
 */
class StreamDataBlockedFrame extends QuicFrame {
    public long streamId;
    public long maximumData;

    public StreamDataBlockedFrame() {
        type = 0x15;
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        streamId = buf.readVarInt();
        maximumData = buf.readVarInt();
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(0x15);
        buf.writeVarInt(streamId);
        buf.writeVarInt(maximumData);
    }

    @Override
    public String toString() {
        return "STREAM_DATA_BLOCKED: (StreamId: " + streamId + ", Maximum Data: " + maximumData + ")";
    }
}
