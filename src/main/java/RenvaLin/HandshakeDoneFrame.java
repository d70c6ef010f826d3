package RenvaLin;

/**
 * HANDSHAKE_DONE frame (type 0x1e): sent by the server to confirm the handshake.
 */
class HandshakeDoneFrame extends QuicFrame {
    public HandshakeDoneFrame() {
        type = 0x1e;
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(0x1e);
    }

    @Override
    public String toString() {
        return "HANDSHAKE_DONE";
    }
}
