package RenvaLin;

import java.io.ByteArrayOutputStream;

/**
 * An SSH channel (RFC 4254 5): its numbers on both sides, the windows, and the data waiting for
 * window space. Data sent with send() goes out as the peer's window allows; incoming data lowers
 * our window, which is opened again as long as the channel accepts data.
 */
class SshChannel {
    static final int INITIAL_WINDOW = 2 * 1024 * 1024;
    static final int MAX_PACKET = 32768;

    protected final ConnectionHandler owner;
    protected final String type;
    protected final int localId;
    protected int remoteId = -1;
    protected long localWindow = INITIAL_WINDOW;
    protected long remoteWindow;
    protected int remoteMaxPacket = MAX_PACKET;
    protected boolean opened, closed, closeSent, eofSent, remoteEof;
    /** EOF or CLOSE to send once the data waiting for window space has gone out. */
    boolean eofQueued, closeQueued;
    private boolean acceptData = true;
    private boolean requestResult;
    final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /** The tunnel that carries the channel's data to a socket, if any. */
    ForwardingTunnel tunnel;

    /** @param id the local channel number as text */
    public SshChannel(ConnectionHandler owner, String type, String id) {
        this.owner = owner;
        this.type = type;
        this.localId = Integer.parseInt(id);
    }

    /** The channel's id (its local number as text). */
    public String getId() {
        return String.valueOf(localId);
    }

    public String getLabel() {
        return getId();
    }

    public String getType() {
        return type;
    }

    public int getLocalId() {
        return localId;
    }

    public int getRemoteId() {
        return remoteId;
    }

    /** Our window (what the peer may still send). */
    public int getWindowSize() {
        return (int) Math.min(localWindow, Integer.MAX_VALUE);
    }

    /** The largest data packet we take. */
    public int getMaxPacketSize() {
        return MAX_PACKET;
    }

    public void setRemoteChannel(int remoteId, long window, int maxPacket) {
        this.remoteId = remoteId;
        this.remoteWindow = window & 0xFFFFFFFFL;
        this.remoteMaxPacket = maxPacket <= 0 ? MAX_PACKET : Math.min(maxPacket, MAX_PACKET);
        this.opened = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isAcceptData() {
        return acceptData;
    }

    /** When false, incoming data is not acknowledged, so the peer stops when our window is used up. */
    public void setAcceptData(boolean acceptData) {
        this.acceptData = acceptData;
        if (acceptData)
            owner.adjustWindow(this);
    }

    /** The answer given to the current channel request. */
    public void setRequestResult(boolean ok) {
        requestResult = ok;
    }

    boolean getRequestResult() {
        return requestResult;
    }

    /** Sends data (queued while the peer's window is full). */
    public void send(byte[] data) {
        owner.sendChannelData(this, data);
    }

    public void send(String text) {
        send(StringUtil2.toBytes(text));
    }

    /** Sends the exit-status request of a command's end. */
    public void sendExitStatus(int status) {
        BitBuffer b = new BitBuffer();
        b.writeInt(status);
        owner.sendChannelRequest(this, "exit-status", false, b.toByteArray());
    }

    /** Sends end of data. */
    public void shutdownOutput() {
        owner.sendEof(this);
    }

    /** Closes the channel. */
    public void shutdown() {
        owner.closeChannel(this);
    }

    /** Bytes waiting for window space. */
    public int getPendingCount() {
        synchronized (this) {
            return pending.size();
        }
    }

    /** Waits while more than limit bytes are waiting for window space (or until closed). */
    void waitForWindow(int limit) throws InterruptedException {
        synchronized (this) {
            while (pending.size() > limit && !closed)
                wait(1000);
        }
    }

    @Override
    public String toString() {
        return type + " channel " + localId + (remoteId >= 0 ? "/" + remoteId : "");
    }
}
