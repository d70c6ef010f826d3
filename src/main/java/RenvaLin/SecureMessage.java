package RenvaLin;

import java.util.Vector;

/**
 * A QUIC packet: its first byte (flags), packet number, packet number space (getPacketNumberSpace: 0 Initial,
 * 1 Handshake, 2 application data, -1 for packets without one, Retry and Version Negotiation) and
 * frames. Subclasses write and read their own layouts with writeTo/readFrom, protected by a
 * MessageCodec where the packet type is protected.
 */
class SecureMessage {
    public static final int INITIAL = 0;
    public static final int HANDSHAKE = 1;
    public static final int APPLICATION = 2;

    protected int flags = 0;
    /** The encoded size, set by writeTo and readFrom. */
    protected int size = 0;
    protected long packetNumber = -1;
    protected int space = -1;
    protected Vector frames = new Vector();

    public int getFlags() {
        return flags;
    }

    public int getSize() {
        return size;
    }

    public long getPacketNumber() {
        return packetNumber;
    }

    public void setPacketNumber(long packetNumber) {
        this.packetNumber = packetNumber;
    }

    /** The packet number space, -1 when the packet has none. */
    public int getPacketNumberSpace() {
        return space;
    }

    /** The QUIC version the packet carries; 0 for packets without a version field. */
    public int getVersion() {
        return 0;
    }

    public Vector getFrames() {
        return frames;
    }

    public void addFrame(QuicFrame frame) {
        frames.add(frame);
    }

    /** The ACK frame of the packet, or null. */
    public AckFrame getAckFrame() {
        for (int i = 0; i < frames.size(); i++)
            if (frames.get(i) instanceof AckFrame)
                return (AckFrame) frames.get(i);
        return null;
    }

    public boolean hasAckFrame() {
        return getAckFrame() != null;
    }

    /** Whether the packet is ack-eliciting: it holds a frame other than ACK, PADDING and CONNECTION_CLOSE. */
    public boolean hasDataFrames() {
        for (int i = 0; i < frames.size(); i++) {
            int t = ((QuicFrame) frames.get(i)).getType();
            if (t != 0 && t != 2 && t != 3 && t != 0x1c && t != 0x1d)
                return true;
        }
        return false;
    }

    /** Writes the packet; the codec protects it where the packet type is protected. */
    public void writeTo(FrameBuffer buffer, MessageCodec codec) {
        throw new CompressionException(1020, getClass().getSimpleName() + " has no packet layout of its own.");
    }

    public void readFrom(FrameBuffer buffer, MessageCodec codec) {
        throw new CompressionException(1020, getClass().getSimpleName() + " has no packet layout of its own.");
    }
}
