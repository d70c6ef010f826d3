package RenvaLin;

/**
 * STREAMS_BLOCKED frame: type 0x16 for bidirectional, 0x17 for unidirectional streams.
 */
class StreamsBlockedFrame extends QuicFrame {
    public long maximumStreams;

    public StreamsBlockedFrame() {
        type = 0x16;
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        maximumStreams = buf.readVarInt();
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(type);
        buf.writeVarInt(maximumStreams);
    }

    @Override
    public String toString() {
        return "STREAMS_BLOCKED: (" + (type == 0x17 ? "Uni" : "Bidi") + ", Maximum Streams: " + maximumStreams + ")";
    }
}
