package RenvaLin;

import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SSH connection protocol (RFC 4254) of either side over an SshTransport: global requests and
 * their replies, and channels (open, data within the windows, EOF, close, requests). dispatch()
 * takes each incoming message; subclasses answer through the on... hooks.
 */
abstract class ConnectionHandler {
    static final int GLOBAL_REQUEST = 80, REQUEST_SUCCESS = 81, REQUEST_FAILURE = 82;
    static final int CHANNEL_OPEN = 90, OPEN_CONFIRMATION = 91, OPEN_FAILURE = 92, WINDOW_ADJUST = 93, DATA = 94,
            EXTENDED_DATA = 95, EOF = 96, CLOSE = 97, CHANNEL_REQUEST = 98, CHANNEL_SUCCESS = 99, CHANNEL_FAILURE = 100;
    private static final AtomicInteger IDS = new AtomicInteger();
    /** Global requests given up on whose replies are still to come (guarded by state). */
    private int abandonedReplies;

    protected volatile SshTransport transport;
    protected TransferState state = new TransferState();
    /** The channels by local number. */
    protected Hashtable channels = new Hashtable();
    protected final Object connectionLock = new Object();

    public Hashtable getChannels() {
        return channels;
    }

    public SshChannel findChannel(int localId) {
        return (SshChannel) channels.get(Integer.valueOf(localId));
    }

    // ---- messages

    /** A message to send: a 4-byte header slot, then the message code (see SshMessages.newRequest). */
    public BitBuffer newPacket(byte code) {
        return SshMessages.newRequest(code);
    }

    public void send(BitBuffer message) {
        SshTransport t = transport;
        if (t == null)
            throw new CompressionException(1107, "Not connected.");
        try {
            t.sendMessage(message.copyRange(4, message.size() - 4));
        } catch (IOException e) {
            throw new CompressionException(e, 1106, "Sending failed: " + e.getMessage());
        }
    }

    /** The code of a received message. */
    public int messageType(BitBuffer message) {
        return message.getByte(0) & 0xFF;
    }

    /**
     * Sends a global request and waits (up to a minute) for its reply, whose code must be one of
     * expected. Not to be called on the thread that reads messages.
     */
    public BitBuffer request(BitBuffer message, byte[] expected) {
        synchronized (state) {
            state.addRequestType(message.getByte(4) & 0xFF);
            send(message);
            long end = System.currentTimeMillis() + 60000;
            while (state.getMessageCount() == 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0 || state.closed) {
                    abandonedReplies++;
                    throw new CompressionException(1105, state.closed ? "The connection closed while waiting for a reply." : "No reply arrived.");
                }
                try {
                    state.wait(left);
                } catch (InterruptedException e) {
                    abandonedReplies++;
                    throw new CompressionException(1105, "Interrupted while waiting for a reply.");
                }
            }
            BitBuffer reply = state.peekMessage();
            state.removeMessage();
            for (int i = 0; i < expected.length; i++)
                if (messageType(reply) == (expected[i] & 0xFF))
                    return reply;
            throw new CompressionException(1014, "Unexpected reply " + messageType(reply) + ".");
        }
    }

    /** Ends waiting requests when the connection goes. */
    protected void connectionClosed() {
        synchronized (state) {
            state.closed = true;
            state.notifyAll();
        }
        for (SafeIterator i = CollectionUtil.iterate(channels.values()); i.hasNext();) {
            SshChannel ch = (SshChannel) i.next();
            synchronized (ch) {
                ch.closed = true;
                ch.notifyAll();
            }
            channels.remove(Integer.valueOf(ch.localId));
            onChannelClosed(ch);
        }
    }

    /** Handles a connection-protocol message; false when b is not one. */
    protected boolean dispatch(BitBuffer b) {
        int type = messageType(b);
        switch (type) {
        case GLOBAL_REQUEST: {
            String name = b.readString();
            boolean wantReply = b.readBoolean();
            BitBuffer reply = onGlobalRequest(name, b);
            if (wantReply)
                send(reply != null ? reply : newPacket((byte) REQUEST_FAILURE));
            return true;
        }
        case REQUEST_SUCCESS:
        case REQUEST_FAILURE:
            synchronized (state) {
                // replies to requests nobody waits for (keep-alives) are dropped
                if (state.getRequestTypeCount() > 0) {
                    state.removeRequestType();
                    if (abandonedReplies > 0) {
                        // the reply to a request whose caller stopped waiting
                        abandonedReplies--;
                    } else {
                        state.addMessage(b);
                        state.notifyAll();
                    }
                }
            }
            return true;
        case CHANNEL_OPEN:
            onChannelOpenRequest(b);
            return true;
        default:
            break;
        }
        if (type < OPEN_CONFIRMATION || type > CHANNEL_FAILURE)
            return false;
        SshChannel ch = findChannel(b.readInt());
        if (ch == null)
            throw new CompressionException(1014, "Message " + type + " for an unknown channel.");
        switch (type) {
        case OPEN_CONFIRMATION:
            ch.setRemoteChannel(b.readInt(), b.readInt(), b.readInt());
            onChannelOpened(ch);
            synchronized (ch) {
                ch.notifyAll();
            }
            break;
        case OPEN_FAILURE:
            channels.remove(Integer.valueOf(ch.localId));
            synchronized (ch) {
                ch.closed = true;
                ch.notifyAll();
            }
            onChannelFailed(ch);
            break;
        case WINDOW_ADJUST:
            synchronized (ch) {
                ch.remoteWindow += b.readInt() & 0xFFFFFFFFL;
            }
            flush(ch);
            break;
        case DATA:
        case EXTENDED_DATA: {
            if (type == EXTENDED_DATA)
                b.readInt();
            int start = b.position();
            int len = b.readInt();
            b.seek(start);
            synchronized (ch) {
                ch.localWindow -= len;
            }
            onChannelData(ch, b);
            adjustWindow(ch);
            break;
        }
        case EOF:
            ch.remoteEof = true;
            onChannelEof(ch);
            break;
        case CLOSE:
            channels.remove(Integer.valueOf(ch.localId));
            if (!ch.closeSent)
                sendClose(ch);
            synchronized (ch) {
                ch.closed = true;
                ch.notifyAll();
            }
            onChannelClosed(ch);
            break;
        case CHANNEL_REQUEST: {
            String request = b.readString();
            boolean[] needReply = { b.readBoolean() };
            ch.setRequestResult(false);
            int start = b.position();
            onChannelRequest(ch, request, b, needReply);
            if (needReply[0] && !ch.closeSent) {
                BitBuffer r = newPacket((byte) (ch.getRequestResult() ? CHANNEL_SUCCESS : CHANNEL_FAILURE));
                r.writeInt(ch.remoteId);
                send(r);
            }
            if (ch.getRequestResult()) {
                b.seek(start);
                onChannelRequested(ch, request, b);
            }
            break;
        }
        case CHANNEL_SUCCESS:
        case CHANNEL_FAILURE:
            onChannelReply(ch, type == CHANNEL_SUCCESS ? "success" : "failure", b);
            break;
        default:
            return false;
        }
        return true;
    }

    // ---- channels

    /** Makes a channel with a new local number (not yet open). */
    public SshChannel newChannel(String type) {
        SshChannel ch = createChannel(this, type, String.valueOf(IDS.incrementAndGet()));
        channels.put(Integer.valueOf(ch.getLocalId()), ch);
        return ch;
    }

    protected SshChannel createChannel(ConnectionHandler s, String type, String remoteChannelId) {
        return new SshChannel(s, type, remoteChannelId);
    }

    /** Asks the peer to open a channel of ch's type; extra is the type-specific data. */
    public void openChannel(SshChannel ch, byte[] extra) {
        BitBuffer b = newPacket((byte) CHANNEL_OPEN);
        b.writeString(ch.getType());
        b.writeInt(ch.getLocalId());
        b.writeInt(ch.getWindowSize());
        b.writeInt(ch.getMaxPacketSize());
        b.write(extra);
        send(b);
    }

    /** Waits until the peer confirms or refuses ch; true when it is open. */
    public boolean waitOpen(SshChannel ch, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        synchronized (ch) {
            while (!ch.opened && !ch.closed && System.currentTimeMillis() < end)
                ch.wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return ch.opened && !ch.closed;
    }

    /** Answers an open request of the peer for ch (set up with setRemoteChannel). */
    public void confirmChannel(SshChannel ch) {
        BitBuffer b = newPacket((byte) OPEN_CONFIRMATION);
        b.writeInt(ch.getRemoteId());
        b.writeInt(ch.getLocalId());
        b.writeInt(ch.getWindowSize());
        b.writeInt(ch.getMaxPacketSize());
        send(b);
    }

    public void refuseChannel(int remoteId, int reason, String description) {
        BitBuffer b = newPacket((byte) OPEN_FAILURE);
        b.writeInt(remoteId);
        b.writeInt(reason);
        b.writeString(description);
        b.writeString("");
        send(b);
    }

    void sendChannelData(SshChannel ch, byte[] data) {
        if (ch.closeSent || ch.eofSent || ch.eofQueued || ch.closeQueued)
            throw new CompressionException(1021, "The channel is closed for sending.");
        synchronized (ch) {
            ch.pending.write(data, 0, data.length);
        }
        flush(ch);
    }

    private void flush(SshChannel ch) {
        synchronized (ch) {
            byte[] all = ch.pending.toByteArray();
            int off = 0;
            while (off < all.length && ch.remoteWindow > 0 && !ch.closeSent) {
                int n = (int) Math.min(Math.min(all.length - off, ch.remoteWindow), ch.remoteMaxPacket);
                BitBuffer b = newPacket((byte) DATA);
                b.writeInt(ch.remoteId);
                b.writeInt(n);
                b.writeRange(all, off, n);
                send(b);
                off += n;
                ch.remoteWindow -= n;
            }
            ch.pending.reset();
            ch.pending.write(all, off, all.length - off);
            ch.notifyAll();
            if (ch.pending.size() > 0)
                return;
        }
        if (ch.eofQueued) {
            ch.eofQueued = false;
            sendEof(ch);
        }
        if (ch.closeQueued) {
            ch.closeQueued = false;
            closeChannel(ch);
        }
    }

    /** Opens our window again once half of it is used (while the channel accepts data). */
    void adjustWindow(SshChannel ch) {
        int add = 0;
        synchronized (ch) {
            if (ch.isAcceptData() && !ch.closed && ch.localWindow < SshChannel.INITIAL_WINDOW / 2) {
                add = (int) (SshChannel.INITIAL_WINDOW - ch.localWindow);
                ch.localWindow = SshChannel.INITIAL_WINDOW;
            }
        }
        if (add > 0 && ch.remoteId >= 0) {
            BitBuffer b = newPacket((byte) WINDOW_ADJUST);
            b.writeInt(ch.remoteId);
            b.writeInt(add);
            send(b);
        }
    }

    public void sendChannelRequest(SshChannel ch, String request, boolean wantReply, byte[] data) {
        BitBuffer b = newPacket((byte) CHANNEL_REQUEST);
        b.writeInt(ch.getRemoteId());
        b.writeString(request);
        b.writeBoolean(wantReply);
        b.write(data);
        send(b);
    }

    public void sendEof(SshChannel ch) {
        synchronized (ch) {
            if (ch.eofSent || ch.closeSent || !ch.opened)
                return;
            if (ch.pending.size() > 0) {
                ch.eofQueued = true;
                return;
            }
            ch.eofSent = true;
        }
        BitBuffer b = newPacket((byte) EOF);
        b.writeInt(ch.getRemoteId());
        send(b);
    }

    private void sendClose(SshChannel ch) {
        synchronized (ch) {
            if (ch.closeSent)
                return;
            ch.closeSent = true;
        }
        if (ch.opened) {
            BitBuffer b = newPacket((byte) CLOSE);
            b.writeInt(ch.getRemoteId());
            send(b);
        }
    }

    /** Closes ch: sends CLOSE (the peer's CLOSE then ends it); a channel never opened goes at once. */
    public void closeChannel(SshChannel ch) {
        if (ch == null)
            return;
        synchronized (ch) {
            if (ch.pending.size() > 0 && ch.opened && !ch.closeSent && !ch.closed) {
                ch.closeQueued = true;
                return;
            }
        }
        try {
            sendClose(ch);
        } catch (CompressionException e) {
            // the connection is gone: drop the channel
            ch.opened = false;
        }
        if (!ch.opened) {
            channels.remove(Integer.valueOf(ch.getLocalId()));
            synchronized (ch) {
                ch.closed = true;
                ch.notifyAll();
            }
        }
    }

    // ---- hooks

    /** A global request of the peer; the reply to send (REQUEST_SUCCESS...), or null to refuse. */
    protected BitBuffer onGlobalRequest(String name, BitBuffer data) {
        return null;
    }

    /** The peer asks to open a channel (b is positioned after the message code). */
    protected void onChannelOpenRequest(BitBuffer b) {
        String type = b.readString();
        refuseChannel(b.readInt(), 3, "Unknown channel type " + type + ".");
    }

    protected void onChannelOpened(SshChannel ch) {
    }

    protected void onChannelFailed(SshChannel ch) {
    }

    /** Data arrived (b is positioned at the data string). */
    protected void onChannelData(SshChannel ch, BitBuffer data) {
    }

    protected void onChannelEof(SshChannel ch) {
    }

    protected void onChannelClosed(SshChannel ch) {
    }

    /** A request on a channel; ch.setRequestResult(true) to grant it. needReply[0] tells whether the peer wants an answer. */
    protected void onChannelRequest(SshChannel ch, String request, BitBuffer requestContent, boolean[] needReply) {
    }

    /** A granted request, after its answer went out. */
    protected void onChannelRequested(SshChannel ch, String request, BitBuffer requestContent) {
    }

    /** The answer ("success" or "failure") to one of our channel requests. */
    protected void onChannelReply(SshChannel ch, String request, BitBuffer requestContent) {
    }
}
