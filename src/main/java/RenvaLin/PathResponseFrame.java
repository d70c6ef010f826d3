/*
 * Frame type 27 with an 8-byte payload: readFrom takes exactly 8 bytes, writeTo emits the type as
 * a variable-length integer and then data, and toString prints data in hex.
 */
package RenvaLin;

class PathResponseFrame extends QuicFrame {
    public PathResponseFrame() {
        this.type = 27;
    }

    @Override
    public void readFrom(FrameBuffer fb) {
        this.data = fb.readBytes(8);
    }

    @Override
    public void writeTo(FrameBuffer fb) {
        fb.writeVarInt(27);
        fb.writeBytes(this.data);
    }

    @Override
    public String toString() {
        return "PATH_RESPONSE: (Data: " + StringUtil2.toHex(this.data) + ")";
    }

    public byte[] data;
}
