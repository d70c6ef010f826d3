package RenvaLin;

/**
 * MAX_DATA frame (type 0x10): the connection's flow control limit.
 */
class MaxDataFrame extends QuicFrame {
    public long maximumData;

    public MaxDataFrame() {
        type = 0x10;
    }

    public MaxDataFrame(long maximumData) {
        type = 0x10;
        this.maximumData = maximumData;
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        maximumData = buf.readVarInt();
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(0x10);
        buf.writeVarInt(maximumData);
    }

    @Override
    public String toString() {
        return "MAX_DATA: (Maximum Data: " + maximumData + ")";
    }
}
