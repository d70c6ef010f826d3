/*
 * QUIC NEW_TOKEN frame of type 7: a variable-length-integer length followed by the token.
 */
package RenvaLin;

class NewTokenFrame extends QuicFrame {
    public byte[] token = null;

    public NewTokenFrame() {
        this.type = 7;
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        int length = (int) buf.readVarInt();
        this.token = buf.readBytes(length);
    }

    /**
     * Writes the type 7 first, while readFrom starts at the length.
     */
    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(7);
        buf.writeVarBytes(this.token);
    }

    @Override
    public String toString() {
        return "NEW_TOKEN: (TokenLen: " + this.token.length + ", Token: " + StringUtil2.toHex(this.token) + ")";
    }
}
