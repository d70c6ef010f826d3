package RenvaLin;

/**
 * STREAM frame (types 0x08-0x0f): the low three bits of the type say whether an offset (0x04) and
 * a length (0x02) are present and whether the frame ends the stream (FIN, 0x01).
 */
class StreamFrame extends QuicFrame {
    public long streamId;
    public long offset;
    public byte[] data = ByteArrays.EMPTY_BYTES;
    public boolean fin;

    public StreamFrame() {
        type = 8;
    }

    public StreamFrame(long streamId, long offset, byte[] data, boolean fin) {
        this.streamId = streamId;
        this.offset = offset;
        this.data = data;
        this.fin = fin;
        type = 0x08 | 0x02 | (offset > 0 ? 0x04 : 0) | (fin ? 0x01 : 0);
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        streamId = buf.readVarInt();
        offset = (type & 0x04) != 0 ? buf.readVarInt() : 0;
        int len = (type & 0x02) != 0 ? (int) buf.readVarInt() : buf.remaining();
        data = buf.readBytes(len);
        fin = (type & 0x01) != 0;
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(type);
        buf.writeVarInt(streamId);
        if ((type & 0x04) != 0)
            buf.writeVarInt(offset);
        if ((type & 0x02) != 0)
            buf.writeVarInt(data.length);
        buf.writeBytes(data);
    }

    @Override
    public String toString() {
        return "STREAM: (StreamId: " + streamId + ", Offset: " + offset + ", Length: " + data.length + ", Fin: " + fin + ")";
    }
}
