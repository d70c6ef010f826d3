package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** RTT estimation and loss detection (RFC 9002) on a sequence of sent and acknowledged packets. */
class QuicRecoveryTest {

    /** A client connection without keys that records what it declares lost. */
    static class Recorder extends Connection3 {
        final Vector lost = new Vector();

        Recorder() {
            super(null, null, null);
        }

        @Override
        public void declareLost(Vector packets) {
            lost.addAll(packets);
        }
    }

    static CachedEntry sent(long pn) {
        ExtendedSecureMessage p = new ExtendedSecureMessage(ExtendedSecureMessage.TYPE_INITIAL);
        p.setPacketNumber(pn);
        p.addFrame(new PingFrame());
        return new CachedEntry(p, 1200);
    }

    static ExtendedSecureMessage ackOf(long smallest, long largest) {
        Vector ranges = new Vector();
        ranges.add(new long[] { smallest, largest });
        ExtendedSecureMessage p = new ExtendedSecureMessage(ExtendedSecureMessage.TYPE_INITIAL);
        p.addFrame(new AckFrame(ranges, 0));
        return p;
    }

    @Test
    void rttEstimatorFollowsSection5() {
        RttEstimator rtt = new RttEstimator();
        assertEquals(333, rtt.getSmoothedRtt());
        assertEquals(333 + 4 * 166, rtt.retransmissionTimeout(0));
        rtt.addSample(100, 0);
        assertEquals(100, rtt.getSmoothedRtt());
        assertEquals(50, rtt.getRttVar());
        // ack delay 20 is taken off (100 + 20 < 200): adjusted 180; rttvar uses the previous smoothed_rtt
        rtt.addSample(200, 20);
        assertEquals(110, rtt.getSmoothedRtt());
        assertEquals((3 * 50 + 80) / 4, rtt.getRttVar());
        // an ack delay that would take the sample below min_rtt is not taken off
        rtt.addSample(110, 50);
        assertEquals((7 * 110 + 110) / 8, rtt.getSmoothedRtt());
    }

    @Test
    void lossDetectorDeclaresLossByPacketAndTimeThreshold() throws Exception {
        Recorder c = new Recorder();
        LossDetector ld = c.lossDetector;
        long now = System.currentTimeMillis();
        for (int pn = 0; pn < 6; pn++)
            ld.onPacketSent(0, sent(pn), now - 50);
        assertTrue(ld.hasInFlight());
        // PTO before any sample: smoothed_rtt + 4 * rttvar after the last packet sent
        assertEquals(now - 50 + 333 + 4 * 166, ld.lossDeadline);

        // 3..5 acknowledged: 0..2 are 3 or more below the largest acknowledged, so lost
        ld.onPacketAcked(ackOf(3, 5));
        assertEquals(3, c.lost.size());
        assertEquals(0, ((CachedEntry) c.lost.get(0)).offset);
        int sample = c.getRtt().getLatestRtt();
        assertTrue(sample >= 50 && sample < 1000, "RTT sample " + sample);
        assertFalse(ld.hasInFlight());

        // packet 7 acknowledged, 6 sent just before: kept until 9/8 RTT has passed (time threshold)
        c.lost.clear();
        now = System.currentTimeMillis();
        ld.onPacketSent(0, sent(6), now);
        ld.onPacketSent(0, sent(7), now);
        ExtendedSecureMessage ackAndPing = ackOf(7, 7);
        ackAndPing.addFrame(new PingFrame());
        ld.onPacketAcked(ackAndPing);
        assertEquals(0, c.lost.size());
        assertTrue(ld.lossDeadline > now, "loss timer armed");
        Thread.sleep(Math.max(0, ld.lossDeadline - System.currentTimeMillis()) + 5);
        ld.onLossTimeout();
        assertEquals(1, c.lost.size());
        assertEquals(6, ((CachedEntry) c.lost.get(0)).offset);
    }

    @Test
    void probeTimeoutBacksOff() {
        Recorder c = new Recorder();
        LossDetector ld = c.lossDetector;
        long now = System.currentTimeMillis();
        ld.onPacketSent(0, sent(0), now);
        long pto = ld.lossDeadline - now;
        ld.onLossTimeout(); // no keys: nothing is sent, the timer doubles
        assertEquals(1, ld.ptoCount);
        assertEquals(now + 2 * pto, ld.lossDeadline);
        // a packet that is not ack-eliciting (only an ACK) is not in flight
        ExtendedSecureMessage ackOnly = ackOf(0, 0);
        ackOnly.setPacketNumber(1);
        ld.onPacketSent(0, new CachedEntry(ackOnly, 50), now);
        assertEquals(1, ld.ptoCount);
        // the discarded Initial space gives back its packets
        assertEquals(1, ld.discardSpace(0).size());
        assertFalse(ld.hasInFlight());
        assertThrows(CompressionException.class, () -> ld.discardSpace(2));
    }
}
