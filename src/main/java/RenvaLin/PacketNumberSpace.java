package RenvaLin;

import java.util.Vector;

/**
 * The sending side of one packet number space for loss detection (RFC 9002 appendix A): the
 * ack-eliciting packets in flight, the largest packet number acknowledged, the time of the last
 * ack-eliciting packet and the loss time of the time threshold. Times are in milliseconds.
 */
class PacketNumberSpace {
    /** kPacketThreshold and kTimeThreshold (9/8) of RFC 9002, kGranularity 1 ms. */
    static final int PACKET_THRESHOLD = 3;
    static final long GRANULARITY = 1;

    private final LossDetector detector;
    PacketQueue packetQueue = new PacketQueue();
    long lastSentTime = 0;
    long lossTime = 0;
    long largestAcked = -1;
    /** Boolean.TRUE while ack-eliciting packets are in flight. */
    Object sentState = Boolean.FALSE;

    public PacketNumberSpace(LossDetector detector) {
        this.detector = detector;
    }

    /** Records a packet sent; returns whether it is ack-eliciting (and so in flight). */
    public boolean onPacketSent(CachedEntry packet, long now) {
        if (!packet.encrypted)
            return false;
        packetQueue.add(packet, now);
        lastSentTime = now;
        sentState = Boolean.TRUE;
        return true;
    }

    public boolean hasInFlight() {
        return packetQueue.size() > 0;
    }

    /** The oldest packet in flight, or null. */
    public CachedEntry getEntry() {
        return packetQueue.size() > 0 ? packetQueue.get(0) : null;
    }

    /**
     * Processes the ACK frame of a received packet: removes the packets it acknowledges, takes an
     * RTT sample when the largest acknowledged is newly acknowledged, and declares lost the packets
     * the thresholds say are lost.
     */
    public void onPacketAcked(SecureMessage packet) {
        AckFrame ack = packet.getAckFrame();
        long now = System.currentTimeMillis();
        if (ack.sequenceNumber > largestAcked)
            largestAcked = ack.sequenceNumber;
        boolean newlyAcked = false;
        for (int i = packetQueue.size() - 1; i >= 0; i--) {
            CachedEntry e = packetQueue.get(i);
            if (!ack.acknowledges(e.offset))
                continue;
            if (e.offset == ack.sequenceNumber) {
                // ack delay only counts in the application data space (RFC 9002 section 5.3)
                long ackDelay = 0;
                if (packet.getPacketNumberSpace() == SecureMessage.APPLICATION) {
                    int exponent = detector.connection.getPeerSettings().ackDelayExponent;
                    ackDelay = Math.min((ack.ackDelay << exponent) / 1000, detector.connection.getPeerSettings().maxAckDelay);
                }
                detector.rtt.addSample((int) (now - packetQueue.getTimeSent(i)), (int) ackDelay);
            }
            // an ACK frame of ours that arrived: the receive side need not repeat older ranges
            AckFrame ours = e.getSource().getAckFrame();
            if (ours != null)
                detector.connection.receiveManager.applyAck(packet.getPacketNumberSpace(), ours);
            packetQueue.remove(i);
            newlyAcked = true;
        }
        if (!newlyAcked)
            return;
        Vector lost = detectLostPackets();
        if (lost.size() > 0)
            detector.connection.declareLost(lost);
        sentState = hasInFlight() ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Removes and returns the packets lost (RFC 9002 section 6.1): sent kPacketThreshold packets
     * before the largest acknowledged, or longer ago than 9/8 of the RTT; sets the loss time for
     * the others sent before the largest acknowledged.
     */
    public Vector detectLostPackets() {
        Vector lost = new Vector();
        lossTime = 0;
        if (largestAcked < 0)
            return lost;
        RttEstimator rtt = detector.rtt;
        long lossDelay = Math.max(9 * Math.max(rtt.getLatestRtt(), rtt.getSmoothedRtt()) / 8, GRANULARITY);
        long now = System.currentTimeMillis();
        long lostSendTime = now - lossDelay;
        for (int i = 0; i < packetQueue.size(); i++) {
            CachedEntry e = packetQueue.get(i);
            if (e.offset > largestAcked)
                continue;
            long sent = packetQueue.getTimeSent(i);
            if (sent <= lostSendTime || largestAcked >= e.offset + PACKET_THRESHOLD) {
                lost.add(e);
                packetQueue.remove(i--);
            } else if (lossTime == 0 || sent + lossDelay < lossTime) {
                lossTime = sent + lossDelay;
            }
        }
        sentState = hasInFlight() ? Boolean.TRUE : Boolean.FALSE;
        return lost;
    }

    /** Removes and returns the packets sent more than timeout milliseconds ago. */
    public Vector takeAppPackets(long timeout) {
        Vector v = new Vector();
        long limit = System.currentTimeMillis() - timeout;
        for (int i = 0; i < packetQueue.size(); i++) {
            if (packetQueue.getTimeSent(i) <= limit) {
                v.add(packetQueue.get(i));
                packetQueue.remove(i--);
            }
        }
        sentState = hasInFlight() ? Boolean.TRUE : Boolean.FALSE;
        return v;
    }
}
