package RenvaLin;

import java.util.Vector;

/**
 * The receiving side of one packet number space (RFC 9000 section 13.2): the packet numbers
 * received, as ranges largest first, whether an ACK is owed (state) and when it must be sent at
 * the latest (retransmitTime: at once in the Initial and Handshake spaces, within max_ack_delay or
 * at the second ack-eliciting packet in the application data space).
 */
class ReceiveSlot {
    private final ReceiveManager manager;
    private final Vector ranges = new Vector();
    private long largestTime = 0;
    private int unacked = 0;
    /** Boolean.TRUE while an ACK is owed. */
    Object state = Boolean.FALSE;
    long retransmitTime = 0;

    public ReceiveSlot(ReceiveManager manager) {
        this.manager = manager;
    }

    /** Whether the packet number was already received (a duplicate). */
    public boolean contains(long pn) {
        for (int i = 0; i < ranges.size(); i++) {
            long[] r = (long[]) ranges.get(i);
            if (pn >= r[0] && pn <= r[1])
                return true;
        }
        return false;
    }

    public void receive(SecureMessage m) {
        long pn = m.getPacketNumber();
        long now = System.currentTimeMillis();
        if (!contains(pn)) {
            add(pn);
            if (pn == ((long[]) ranges.get(0))[1])
                largestTime = now;
        }
        if (!m.hasDataFrames())
            return;
        state = Boolean.TRUE;
        unacked++;
        if (m.getPacketNumberSpace() != SecureMessage.APPLICATION || unacked >= 2)
            retransmitTime = now;
        else if (retransmitTime == 0)
            retransmitTime = now + manager.session.getSettings().maxAckDelay;
    }

    private void add(long pn) {
        int i = 0;
        while (i < ranges.size() && ((long[]) ranges.get(i))[0] > pn)
            i++;
        // ranges[i-1] is above pn, ranges[i] (if any) at or below it
        if (i > 0 && ((long[]) ranges.get(i - 1))[0] == pn + 1) {
            ((long[]) ranges.get(i - 1))[0] = pn;
            if (i < ranges.size() && ((long[]) ranges.get(i))[1] == pn - 1) {
                ((long[]) ranges.get(i - 1))[0] = ((long[]) ranges.get(i))[0];
                ranges.remove(i);
            }
        } else if (i < ranges.size() && ((long[]) ranges.get(i))[1] == pn - 1) {
            ((long[]) ranges.get(i))[1] = pn;
        } else {
            ranges.add(i, new long[] { pn, pn });
        }
    }

    /**
     * The ACK frame to send, or null: with pureAck only when an ACK is owed, otherwise whenever
     * packets were received (to go with other frames).
     */
    public AckFrame nextPacket(boolean pureAck) {
        if (ranges.size() == 0 || (pureAck && !Boolean.TRUE.equals(state)))
            return null;
        long delayMicros = (System.currentTimeMillis() - largestTime) * 1000;
        AckFrame ack = new AckFrame(ranges, delayMicros >> manager.session.getSettings().ackDelayExponent);
        state = Boolean.FALSE;
        unacked = 0;
        retransmitTime = 0;
        return ack;
    }

    /** An ACK frame of ours with this largest acknowledged was acknowledged: older ranges need not be repeated. */
    public void acknowledge(long largest) {
        for (int i = ranges.size() - 1; i > 0; i--)
            if (((long[]) ranges.get(i))[1] < largest)
                ranges.remove(i);
    }
}
