/*
 * Reads and writes the QUIC NEW_CONNECTION_ID frame (type 0x18): two variable-length integers, a
 * one-byte length, the connection ID and a 16-byte stateless reset token. readFrom expects the
 * type byte to have been consumed already, while writeTo writes it.
 */
package RenvaLin;

class NewConnectionIdFrame extends QuicFrame {
    public long sequenceNumber;
    public long retirePriorTo;
    public byte[] connectionId;
    public byte[] statelessResetToken;

    public NewConnectionIdFrame() { super.type = 0x18; }

    @Override
    public void readFrom(FrameBuffer buf) {
        sequenceNumber = buf.readVarInt();
        retirePriorTo = buf.readVarInt();
        // Masking turns the signed byte into a length from 0 to 255.
        int connectionIdLength = buf.readByte() & 0xFF;
        connectionId = buf.readBytes(connectionIdLength);
        statelessResetToken = buf.readBytes(16);
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeByte(0x18);
        buf.writeVarInt(sequenceNumber);
        buf.writeVarInt(retirePriorTo);
        buf.writeByte(connectionId.length);
        buf.writeBytes(connectionId);
        buf.writeBytes(statelessResetToken);
    }

    @Override
    public String toString() {
        return "NEW_CONN_ID: (SeqNum: " + sequenceNumber + ", RetirePriorTo: " + retirePriorTo + ", ConnId: " + StringUtil2.toHex(connectionId) + ")";
    }
}
