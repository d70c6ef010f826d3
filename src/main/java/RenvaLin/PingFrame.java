package RenvaLin;

/**
 * PING frame (type 0x01): no content; makes the packet ack-eliciting.
 */
class PingFrame extends QuicFrame {
    public PingFrame() {
        type = 1;
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(1);
    }

    @Override
    public String toString() {
        return "PING";
    }
}
