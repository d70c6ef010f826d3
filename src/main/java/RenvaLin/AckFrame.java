package RenvaLin;

import java.util.Vector;

/**
 * ACK frame (type 0x02, or 0x03 with ECN counts), RFC 9000 section 19.3: the largest packet number
 * acknowledged (sequenceNumber), the ACK delay (in units of 2^ack_delay_exponent microseconds) and
 * the acknowledged ranges, largest first. Ranges are kept as long[] {smallest, largest}.
 */
class AckFrame extends QuicFrame {
    /** Largest Acknowledged. */
    public long sequenceNumber = -1;
    /** ACK Delay as encoded. */
    public long ackDelay = 0;
    public long ect0, ect1, ecnCe;
    private Vector ranges = new Vector();

    public AckFrame() {
        type = 2;
    }

    /** An ACK frame for the given ranges (long[] {smallest, largest}, largest first). */
    public AckFrame(Vector ranges, long ackDelay) {
        type = 2;
        this.ackDelay = ackDelay;
        for (int i = 0; i < ranges.size(); i++) {
            long[] r = (long[]) ranges.get(i);
            this.ranges.add(new long[] { r[0], r[1] });
        }
        if (this.ranges.size() > 0)
            sequenceNumber = ((long[]) this.ranges.get(0))[1];
    }

    public Vector getRanges() {
        return ranges;
    }

    public boolean acknowledges(long packetNumber) {
        for (int i = 0; i < ranges.size(); i++) {
            long[] r = (long[]) ranges.get(i);
            if (packetNumber >= r[0] && packetNumber <= r[1])
                return true;
        }
        return false;
    }

    @Override
    public void readFrom(FrameBuffer buf) {
        sequenceNumber = buf.readVarInt();
        ackDelay = buf.readVarInt();
        long count = buf.readVarInt();
        long largest = sequenceNumber;
        long smallest = largest - buf.readVarInt();
        if (smallest < 0)
            throw new CompressionException(1003, "ACK range below packet number 0 (FRAME_ENCODING_ERROR).");
        ranges.clear();
        ranges.add(new long[] { smallest, largest });
        for (long i = 0; i < count; i++) {
            long gap = buf.readVarInt();
            long length = buf.readVarInt();
            largest = smallest - gap - 2;
            smallest = largest - length;
            if (smallest < 0)
                throw new CompressionException(1003, "ACK range below packet number 0 (FRAME_ENCODING_ERROR).");
            ranges.add(new long[] { smallest, largest });
        }
        if (type == 3) {
            ect0 = buf.readVarInt();
            ect1 = buf.readVarInt();
            ecnCe = buf.readVarInt();
        }
    }

    @Override
    public void writeTo(FrameBuffer buf) {
        buf.writeVarInt(type);
        long[] first = (long[]) ranges.get(0);
        buf.writeVarInt(first[1]);
        buf.writeVarInt(ackDelay);
        buf.writeVarInt(ranges.size() - 1);
        buf.writeVarInt(first[1] - first[0]);
        long smallest = first[0];
        for (int i = 1; i < ranges.size(); i++) {
            long[] r = (long[]) ranges.get(i);
            buf.writeVarInt(smallest - r[1] - 2);
            buf.writeVarInt(r[1] - r[0]);
            smallest = r[0];
        }
        if (type == 3) {
            buf.writeVarInt(ect0);
            buf.writeVarInt(ect1);
            buf.writeVarInt(ecnCe);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ACK: (Largest: " + sequenceNumber + ", Delay: " + ackDelay + ", Ranges:");
        for (int i = 0; i < ranges.size(); i++) {
            long[] r = (long[]) ranges.get(i);
            sb.append(' ').append(r[0]).append('-').append(r[1]);
        }
        return sb.append(')').toString();
    }
}
