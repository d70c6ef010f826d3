package RenvaLin;

/**
 * PADDING frames (type 0x00): a run of zero bytes, read and written as one frame of the run's length.
 */
class PaddingFrame extends QuicFrame {
    public int length = 1;

    public PaddingFrame() {
        type = 0;
    }

    public PaddingFrame(int length) {
        type = 0;
        this.length = length;
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        // the type byte was one zero byte; take the zero bytes after it too
        length = 1;
        while (buf.remaining() > 0 && buf.byteAt(buf.position()) == 0) {
            buf.readByte();
            length++;
        }
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        for (int i = 0; i < length; i++)
            buf.writeByte(0);
    }

    @Override
    public String toString() {
        return "PADDING: (Length: " + length + ")";
    }
}
