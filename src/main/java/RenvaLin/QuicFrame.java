/*
 * Base class and factory for frames decoded from a byte buffer. parse reads a variable-length
 * type, lets create pick the matching subclass, and has that frame read its own body from the same
 * buffer, repeating until no bytes remain. The base class reads and writes nothing, always reports
 * valid, and serves for any type that has no subclass.
 */
package RenvaLin;

import java.util.Vector;

class QuicFrame {
    /**
     * Stays -1 until create stores the decoded type.
     */
    protected int type = -1;

    public QuicFrame() {
    }

    public int getType() {
        return this.type;
    }

    public boolean isValid() {
        return true;
    }

    public void readFrom(FrameBuffer data) {
    }

    public void writeTo(FrameBuffer data) {
    }

    /**
     * Size is measured by writing the frame into a scratch buffer, so each call costs a full
     * serialization.
     */
    public int getSize() {
        FrameBuffer tempData = new FrameBuffer();
        this.writeTo(tempData);
        return tempData.length();
    }

    public static QuicFrame create(int type) {
        Object r = null;
        switch (type) {
            // Type 0 falls through to the default's break, so the padding frame it built is kept.
            case 0:
                r = new PaddingFrame();
            default:
                break;
            case 1:
                r = new PingFrame();
                break;
            // Pairs of codes share a class (2–3, 18–19, 22–23), and codes 8 to 15 all map to
            // StreamFrame; 28 and 29 pass their code to the constructor.
            case 2:
            case 3:
                r = new AckFrame();
                break;
            case 4:
                r = new ResetStreamFrame();
                break;
            case 5:
                r = new StopSendingFrame();
                break;
            case 6:
                r = new CryptoFrame();
                break;
            case 7:
                r = new NewTokenFrame();
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                r = new StreamFrame();
                break;
            case 16:
                r = new MaxDataFrame();
                break;
            case 17:
                r = new MaxStreamDataFrame();
                break;
            case 18:
            case 19:
                r = new MaxStreamsFrame();
                break;
            case 20:
                r = new DataBlockedFrame();
                break;
            case 21:
                r = new StreamDataBlockedFrame();
                break;
            case 22:
            case 23:
                r = new StreamsBlockedFrame();
                break;
            case 24:
                r = new NewConnectionIdFrame();
                break;
            case 25:
                r = new RetireConnectionIdFrame();
                break;
            case 26:
                r = new PathChallengeFrame();
                break;
            case 27:
                r = new PathResponseFrame();
                break;
            case 28:
                r = new ConnectionCloseFrame(28);
                break;
            case 29:
                r = new ConnectionCloseFrame(29);
                break;
            case 30:
                r = new HandshakeDoneFrame();
        }

        // Codes with no case, such as 31 or negative values, get a base frame.
        if (r == null) {
            r = new QuicFrame();
        }

        ((QuicFrame)r).type = type;
        return (QuicFrame)r;
    }

    public static Vector parse(byte[] bytes) {
        Vector results = new Vector();
        FrameBuffer data = new FrameBuffer(bytes);

        while(data.remaining() > 0) {
            // The type is read as a long varint and narrowed to int before dispatch.
            int type = (int) data.readVarInt();
            QuicFrame record = create(type);
            // Each frame must consume exactly its own body, because the next pass reads the
            // following type from where this read stops.
            record.readFrom(data);
            results.add(record);
        }

        return results;
    }
}
