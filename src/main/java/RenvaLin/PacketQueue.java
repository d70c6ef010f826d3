package RenvaLin;

import java.util.Vector;

/**
 * The packets of one packet number space sent and not yet acknowledged or declared lost, oldest
 * first, each with the time it was sent.
 */
class PacketQueue {
    private final Vector packets = new Vector();
    private final Vector times = new Vector();

    public void add(CachedEntry packet, long timeSent) {
        packets.add(packet);
        times.add(Long.valueOf(timeSent));
    }

    public int size() {
        return packets.size();
    }

    public CachedEntry get(int i) {
        return (CachedEntry) packets.get(i);
    }

    public long getTimeSent(int i) {
        return ((Long) times.get(i)).longValue();
    }

    public void remove(int i) {
        packets.remove(i);
        times.remove(i);
    }

    /** The packets, oldest first. */
    public Vector getPackets() {
        return new Vector(packets);
    }
}
