package RenvaLin;

/**
 * MAX_STREAMS frame: type 0x12 for bidirectional, 0x13 for unidirectional streams.
 */
class MaxStreamsFrame extends QuicFrame {
    public long maximumStreams;

    public MaxStreamsFrame() {
        type = 0x12;
    }

    public MaxStreamsFrame(boolean unidirectional, long maximumStreams) {
        type = unidirectional ? 0x13 : 0x12;
        this.maximumStreams = maximumStreams;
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
        return "MAX_STREAMS: (" + (type == 0x13 ? "Uni" : "Bidi") + ", Maximum Streams: " + maximumStreams + ")";
    }
}
