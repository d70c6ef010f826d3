package RenvaLin;

/**
 * RETIRE_CONNECTION_ID frame (type 0x19): the sequence number of the connection ID retired.
 */
class RetireConnectionIdFrame extends QuicFrame {
    public long sequenceNumber;

    public RetireConnectionIdFrame() {
        type = 0x19;
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        sequenceNumber = buf.readVarInt();
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(0x19);
        buf.writeVarInt(sequenceNumber);
    }

    @Override
    public String toString() {
        return "RETIRE_CONNECTION_ID: (SeqNum: " + sequenceNumber + ")";
    }
}
