package RenvaLin;

/**
 * PATH_CHALLENGE frame (type 0x1a): 8 bytes of data the peer echoes in a PATH_RESPONSE.
 */
class PathChallengeFrame extends QuicFrame {
    public byte[] data;

    public PathChallengeFrame() {
        type = 0x1a;
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        data = buf.readBytes(8);
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(0x1a);
        buf.writeBytes(data);
    }

    @Override
    public String toString() {
        return "PATH_CHALLENGE: (Data: " + StringUtil2.toHex(data) + ")";
    }
}
