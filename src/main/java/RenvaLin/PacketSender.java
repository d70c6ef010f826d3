package RenvaLin;

import java.util.Vector;

/**
 * What a QUIC connection has to send in each packet number space: frames queued (CRYPTO data,
 * CONNECTION_CLOSE, PING...), whether an ACK is owed (marked by the receive side) and whether
 * ack-eliciting packets are in flight (marked by the loss detector).
 */
class PacketSender {
    private final Vector[] queued = { new Vector(), new Vector(), new Vector() };
    private final boolean[] ackPending = new boolean[3];
    private final boolean[] inFlight = new boolean[3];

    /** Records a space's state: sent=true for packets in flight, false for an ACK owed. */
    public void markSpace(int space, boolean sent, Object state) {
        boolean on = Boolean.TRUE.equals(state);
        if (sent)
            inFlight[space] = on;
        else
            ackPending[space] = on;
    }

    public boolean isAckPending(int space) {
        return ackPending[space];
    }

    public boolean isInFlight(int space) {
        return inFlight[space];
    }

    /** The first handshake space (Initial, Handshake) that owes an ACK, or null. */
    public Integer getPendingAck() {
        for (int i = 0; i < 2; i++)
            if (ackPending[i])
                return Integer.valueOf(i);
        return null;
    }

    /** The first CRYPTO frame waiting in a handshake space, or null. */
    public CryptoFrame getPendingCrypto() {
        for (int i = 0; i < 2; i++)
            for (int k = 0; k < queued[i].size(); k++)
                if (queued[i].get(k) instanceof CryptoFrame)
                    return (CryptoFrame) queued[i].get(k);
        return null;
    }

    public void queue(int space, QuicFrame frame) {
        queued[space].add(frame);
    }

    public boolean hasQueued(int space) {
        return queued[space].size() > 0;
    }

    /** The frames queued for a space, removed from the queue. */
    public Vector take(int space) {
        Vector v = new Vector(queued[space]);
        queued[space].clear();
        return v;
    }

    public void clear(int space) {
        queued[space].clear();
        ackPending[space] = false;
        inFlight[space] = false;
    }
}
