/*
 * Tracks loss detection for three packet number spaces indexed 0, 1 and 2, where index 2 is the
 * one discardSpace refuses and takeAppPackets reads. It keeps one deadline, lossDeadline, which
 * setLossTimer recomputes after sends, data-carrying acks, timeouts and discards. The deadline is
 * the earliest per-space loss time if there is one. Otherwise it is a probe timeout backed off by
 * ptoCount, or zero when nothing is in flight and the peer has completed address validation.
 * onLossTimeout acts on the deadline by declaring lost packets or asking the connection to send
 * probes.
 */
package RenvaLin;

import java.util.Vector;

// リカバリ回復のために ロスしたと判断しかつRetransmit Frameを再送する
class LossDetector {

    /**
     * Each space receives this detector at construction and is reached by index throughout.
     */
    private PacketNumberSpace[] spaces = new PacketNumberSpace[3];
    public long timeInitial = 0;
    public long timeHandshake = 0;
    public long timeAppData = 0;
    Connection3 connection = null;
    RttEstimator rtt = null;
    /**
     * Exponent of the probe timeout backoff; it is reset on discard and on tracked sends once the
     * peer has validated the address, and incremented on each probe timeout.
     */
    int ptoCount = 0;
    long lossDeadline = 0; // LossDetectionTimer (Time Threshold Loss Detection / PTO)

    public LossDetector(Connection3 connection) {
        this.connection = connection;
        this.rtt = connection.getRtt();
        spaces[0] = new PacketNumberSpace(this);
        spaces[1] = new PacketNumberSpace(this);
        spaces[2] = new PacketNumberSpace(this);
    }

    // 正常にackを受領した
    public void onPacketAcked(SecureMessage packet) {
        // Packets without an ack frame or with a negative space index are ignored, which also
        // keeps the array index from going below zero.
        if (! packet.hasAckFrame() || packet.getPacketNumberSpace() < 0){
            return;
        }
        spaces[packet.getPacketNumberSpace() ].onPacketAcked(packet);
        // The timer is recomputed only when the packet also carries data frames.
        if (packet.hasDataFrames() == true)
        setLossTimer();
        return;
    }

    public void onPacketSent(int space, CachedEntry packet, long now) {
        // A false return from the space means the send is not tracked, so sender marking, the PTO
        // reset and the timer update are all skipped.
        if (!spaces[space].onPacketSent(packet, now)) {
            return;
        }
        connection.getSender().markSpace(space, true, spaces[space].sentState);
        if (connection.isPeerCompletedAddressValidation()) {
            ptoCount = 0;
        }

        setLossTimer();
    }


    public CachedEntry getOldestInFlight(int space) {
        return spaces[space].getEntry();
    }


    public void setLossTimer() {
        long time = getEarliestLossTime()[0];
        // A nonzero loss time wins over the probe timeout; zero means no space has a pending loss
        // time.
        if (time != 0) {
            // ロスタイマー設定
            lossDeadline = time;
            if (connection.isDebugEnabled()) {
                logDebug("Update the LossDetectionTimer to " + lossDeadline
                    + "(Time Threshold Loss Detection)");
            }
            return;
        }

        if (! hasInFlight() && connection.isPeerCompletedAddressValidation()) {
            // Do not set the timer
            lossDeadline = 0;
            return;
        }

        // PTO (backoff: ptoCount)
        lossDeadline = getPtoTime()[0];
        if (connection.isDebugEnabled()) {
            logDebug("Update the LossDetectionTimer to " + lossDeadline
                    + "(PTO count(" + ptoCount + "))");
        }
    }


    public void onLossTimeout() { // 再送の必要を判断する処理
        long[] earliestTime = getEarliestLossTime();
        long time = earliestTime[0];
        int space = (int) earliestTime[1];

        // Time-threshold path: the space's lost packets go to the connection and the timer is
        // rescheduled without touching ptoCount.
        if (time != 0) { // time thresholdによるロス検出
            PacketNumberSpace aPackNumberSpace = spaces[space];
            Vector lossPackets = aPackNumberSpace.detectLostPackets();
            if (lossPackets.size() == 0) {
                throw new CompressionException("BUG: lossPackets.size() == 0" );
            }

            connection.declareLost(lossPackets);

            // デバッグ処理
            if (connection.isDebugEnabled()) {
                logDebug("Packets lost detected, Reason: Time threshold exceed.");
            }
            setLossTimer();
            return;
        }

        if (! hasInFlight()) {
            if (connection.isPeerCompletedAddressValidation()) {
                throw new CompressionException("BUG: peerCompletedAddressValidation" );
            }

            // With nothing in flight, a probe is sent in space 1 if an ack or crypto data is
            // pending at the sender, and in space 0 otherwise.
            if (hasPendingCrypto()) {
                connection.sendPackets(1 , false);
            } else {
                connection.sendPackets(0, false);
            }
        } else {
            // Probe timeout, Try to send one/two more packets
            if (connection.isDebugEnabled()) {
                logDebug("PTO timeout, Try to send one/two more packets");
            }
            long[] ptoTime = getPtoTime();
            // Probes go to the space that getPtoTime selected.
            connection.sendPackets((int) ptoTime[1], true);
        }

        // The backoff grows here: a base timeout of 100 becomes 200 after one timeout and 400
        // after two.
        ptoCount += 1;
        setLossTimer();
    }


    public Vector discardSpace(int space) {
        if (space == 2) { // DO NOT DISCARD APPDATA
            throw new CompressionException("BUG: discard APP Packet Number Space" );
        }

        PacketNumberSpace aPackNumSpace = spaces[space];
        // 未ackの送信済みパケットを取り出してから空にする
        Vector  packetsToReprocess = aPackNumSpace.packetQueue.getPackets();
        aPackNumSpace.packetQueue =  new PacketQueue();
        aPackNumSpace.lastSentTime = 0;
        aPackNumSpace.lossTime = 0;


        ptoCount = 0;
        setLossTimer();
        return packetsToReprocess;
    }


    private long[] getEarliestLossTime() {
        // 最も早いlossTimeとそのspaceを求める

        int space = 0;
        // Returns {time, space}. A zero time is replaced by the next space's value, and a nonzero
        // one only by a smaller nonzero value, so loss times 0, 500 and 300 give {300, 2}. If all
        // three are zero the result is {0, 2}.
        long time = spaces[0].lossTime;
        PacketNumberSpace appDataSpace = spaces[1];
        if (time == 0
                || (appDataSpace.lossTime != 0 && appDataSpace.lossTime < time)) {
            space = 1;
            time = appDataSpace.lossTime;
        }
        PacketNumberSpace spaceX = spaces[2];
        if (time == 0
                || (spaceX.lossTime != 0 && spaceX.lossTime < time)) {
            space = 2;
            time = spaceX.lossTime;
        }
        return new long[] { time, space };
    }


    private long[] getPtoTime() {
        // probe timeoutの時刻とspaceを求める

        PacketNumberSpace initial = spaces[0];
        PacketNumberSpace handshake = spaces[1];
        PacketNumberSpace appData = spaces[2];
        // With a timeout of 200 and a ptoCount of 2, this gives 200 * 4 = 800.
        long basePto = rtt.retransmissionTimeout(0) * (1 << ptoCount);

        if (! hasInFlight()) {
            if (connection.isPeerCompletedAddressValidation()) {
                throw new CompressionException("BUG: peerCompletedAddressValidation" );
            }
            if (hasPendingCrypto()) {
                // With nothing in flight the deadline counts from now rather than from a last send
                // time.
                return new long[] { System.currentTimeMillis() + basePto, 1 };
            } else {
                return new long[] { System.currentTimeMillis() + basePto, 0 };
            }
        }

        long ptoTime = 0;
        int space = 0;
        if (initial.hasInFlight()) {
            long stamp = initial.lastSentTime + basePto;
            if (ptoTime == 0
                    || (stamp > 0 && stamp < ptoTime)) {
                ptoTime = stamp;
                space = 0;
            }
        }

        if (handshake.hasInFlight()) {
            long stamp = handshake.lastSentTime + basePto;
            if (ptoTime == 0
                    || (stamp > 0 && stamp < ptoTime)) {
                ptoTime = stamp;
                space = 1;
            }
        }

        // Space 2 competes only after the handshake is confirmed, and its deadline also adds
        // maxAckDelay scaled by the same backoff factor.
        if (connection.isHandshakeConfirmed() && appData.hasInFlight()) {
            long stamp = appData.lastSentTime + basePto
                + connection.getSettings().maxAckDelay * (1 << ptoCount);
            if (ptoTime == 0
                    || (stamp > 0 && stamp < ptoTime)) {
                ptoTime = stamp;
                space = 2;
            }
        }
        return new long[] { ptoTime, space };
    }




    private boolean hasPendingCrypto() { // HandShake pending check
        return (connection.getSender().getPendingAck() != null
                || connection.getSender().getPendingCrypto() != null);
    }


    public boolean hasInFlight() {
        return (
        spaces[0].hasInFlight()
        || spaces[1].hasInFlight()
        || spaces[2].hasInFlight()
        );
    }


    public Vector takeAppPackets(long timeout) {
        return spaces[2].takeAppPackets(timeout);
    }


    public void logDebug(String message) {
        connection.log("[Send Manager] " + message);
    }

}
