package RenvaLin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.KeyPairGenerator;
import java.security.interfaces.XECPublicKey;
import java.security.spec.NamedParameterSpec;
import java.util.Vector;

/**
 * A QUIC connection (RFC 9000) over UDP, as a client (server == null: it has its own socket) or as
 * the server side of one client (QuicServerConnection, sending through its DatagramHandler).
 * <p>
 * It carries the transport: long header packets protected with the Initial keys derived from the
 * client's first Destination Connection ID (RFC 9001 section 5.2), version negotiation, Retry with
 * its integrity tag, ACK generation (ReceiveManager) and loss detection with probe timeouts
 * (LossDetector, RttEstimator), CRYPTO data and CONNECTION_CLOSE. The TLS 1.3 handshake that would
 * give the Handshake and 1-RTT keys is not part of this code: the client sends a TLS 1.3
 * ClientHello carrying its transport parameters, the server reads them and, having no TLS 1.3
 * server, closes the connection with a CRYPTO_ERROR. Stream data (1-RTT) therefore cannot be sent;
 * the stream calls refuse with an error until a connection is established.
 * <p>
 * Events go to the fire* hooks, which QuicClientConnection hands to an Http3Listener. Settings:
 * ConnectionTimeout (seconds), KeepAlive, MaxCloseDelay, QuicVersion (the version of the client's
 * first Initial, for version negotiation).
 */
public class Connection3 extends BaseWriter {
    /** CRYPTO_ERROR for the TLS alert handshake_failure (0x0100 + 40). */
    public static final int CRYPTO_HANDSHAKE_FAILURE = 0x128;

    protected Object options;
    protected final boolean client;
    public Object securityOptions;

    private String protocol = "h3";
    private int debugLevel = 0;
    private int connectionTimeout = 20;
    private boolean keepAlive = false;
    private int maxCloseDelay = 0;
    private long version = QuicUtil.VERSION_1;

    private DatagramSocket socket;
    protected String remoteHost;
    protected int remotePort;

    protected byte[] destId = ByteArrays.EMPTY_BYTES;
    protected byte[] srcId = ByteArrays.EMPTY_BYTES;
    protected byte[] originalDestId = ByteArrays.EMPTY_BYTES;
    protected byte[] token = ByteArrays.EMPTY_BYTES;
    private boolean peerIdKnown = false;
    private boolean retried = false;

    protected final MessageCodec[] sendKeys = new MessageCodec[3];
    protected final MessageCodec[] receiveKeys = new MessageCodec[3];
    private final long[] nextPacketNumber = new long[3];
    private final FrameBuffer[] cryptoIn = { new FrameBuffer(), new FrameBuffer(), new FrameBuffer() };
    private final long[] cryptoOutOffset = new long[3];

    private final RttEstimator rtt = new RttEstimator();
    private final PacketSender sender = new PacketSender();
    private final TransportParameters settings = new TransportParameters();
    private TransportParameters peerSettings = null;
    protected LossDetector lossDetector;
    protected ReceiveManager receiveManager;

    private final Vector streams = new Vector();
    private long nextBidiStream;
    private long nextUniStream;

    private boolean connected = false;
    private boolean closed = false;
    private boolean handshakeConfirmed = false;
    private int closeCode = 0;
    private String closeReason = "";

    /**
     * @param listener the owner told of events (see QuicClientConnection)
     * @param options settings, "Name=Value" separated by ';' or line breaks, or null
     * @param server the datagram handler of a server side connection, null for a client
     */
    public Connection3(Object listener, Object options, Object server) {
        super(listener);
        this.options = options;
        this.client = server == null;
        this.nextBidiStream = client ? 0 : 1;
        this.nextUniStream = client ? 2 : 3;
        this.lossDetector = new LossDetector(this);
        this.receiveManager = new ReceiveManager(this);
        if (options instanceof String) {
            String[] items = StringUtil2.split(((String) options).replace("\r\n", ";").replace('\n', ';'), ";");
            for (int i = 0; i < items.length; i++)
                if (items[i].trim().length() > 0)
                    config(items[i].trim());
        }
    }

    @Override
    protected String config(OptionSet option) throws CompressionException {
        if (option.is("ConnectionTimeout")) {
            if (option.isQuery())
                return "" + connectionTimeout;
            connectionTimeout = option.getInt();
            return "";
        }
        if (option.is("KeepAlive")) {
            if (option.isQuery())
                return "" + keepAlive;
            keepAlive = option.getBoolean();
            return "";
        }
        if (option.is("MaxCloseDelay")) {
            if (option.isQuery())
                return "" + maxCloseDelay;
            maxCloseDelay = option.getInt();
            return "";
        }
        if (option.is("QuicVersion")) {
            if (option.isQuery())
                return "0x" + StringUtil2.toHex(version, 4);
            String v = option.getValue().trim();
            version = v.toLowerCase().startsWith("0x") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v);
            return "";
        }
        return super.config(option);
    }

    // ---- state

    public RttEstimator getRtt() {
        return rtt;
    }

    public PacketSender getSender() {
        return sender;
    }

    /** Our transport parameters. */
    public TransportParameters getSettings() {
        return settings;
    }

    /** The peer's transport parameters (the defaults of RFC 9000 until they are known). */
    public TransportParameters getPeerSettings() {
        if (peerSettings == null) {
            TransportParameters p = new TransportParameters();
            p.decode(ByteArrays.EMPTY_BYTES);
            return p;
        }
        return peerSettings;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isClosed() {
        return closed;
    }

    public int getCloseCode() {
        return closeCode;
    }

    public String getCloseReason() {
        return closeReason;
    }

    public boolean isHandshakeConfirmed() {
        return handshakeConfirmed;
    }

    /** A server takes its client as validating its address; a client knows it once the handshake is confirmed. */
    public boolean isPeerCompletedAddressValidation() {
        return !client || handshakeConfirmed;
    }

    public String getRemoteAddress() {
        return remoteHost == null ? "" : remoteHost + ":" + remotePort;
    }

    public Vector getStreams() {
        return streams;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setDebugLevel(int level) {
        this.debugLevel = level;
    }

    public boolean isDebugEnabled() {
        return debugLevel >= 3;
    }

    public void log(String message) {
        if (debugLevel > 0)
            fireLog(3, message, "Info");
    }

    // ---- events (QuicClientConnection hands them to its listener)

    public void fireConnected(int state, String description) {
    }

    public void fireDisconnected(int code, String message) {
    }

    public void fireLog(int level, String message, String messageType) {
    }

    public void fireStreamOpened(long streamId) {
    }

    public void fireStreamClosed(long streamId) {
    }

    public void fireStreamData(long streamId, byte[] data, int offset, int len) {
    }

    public void fireStreamReset(long streamId) {
    }

    public void fireStatus(String message) {
    }

    public void fireServerAuthentication(byte[] input, String messageType, String iid, String ciid, boolean[] flags) {
    }

    // ---- client

    /**
     * Connects to a QUIC server: sends the client's Initial packet (a TLS 1.3 ClientHello with our
     * transport parameters in a CRYPTO frame, padded to 1200 bytes) and processes the answers until
     * the connection is established or closed, or ConnectionTimeout passes.
     */
    public void connect(String host, int port) throws CompressionException {
        if (!client)
            throw new CompressionException(1030, "A server side connection does not connect.");
        if (connected)
            return;
        try {
            remoteHost = host;
            remotePort = port;
            socket = new DatagramSocket();
            srcId = KeyUtil.randomBytes(8);
            destId = KeyUtil.randomBytes(8);
            originalDestId = destId;
            installInitialKeys(destId);
            settings.initialSourceConnectionId = srcId;
            fireStatus("Connecting to " + host + ":" + port);
            queueCrypto(SecureMessage.INITIAL, buildClientHello(host));
            sendPackets(SecureMessage.INITIAL, false);
            long deadline = System.currentTimeMillis() + connectionTimeout * 1000L;
            while (!connected && !closed) {
                long now = System.currentTimeMillis();
                if (now >= deadline) {
                    close(1031, "Connection timed out.", false);
                    break;
                }
                long wait = deadline - now;
                if (lossDetector.lossDeadline > 0)
                    wait = Math.max(1, Math.min(wait, lossDetector.lossDeadline - now));
                receive((int) wait);
                runTimers();
            }
        } catch (IOException e) {
            close(1032, "Network error: " + CompressionException.describe(e), false);
        }
        if (!connected)
            throw new CompressionException(closeCode, closeReason);
    }

    /** Receives the datagrams that have arrived and runs the timers that are due. */
    public void processEvents() {
        if (socket == null || closed)
            return;
        try {
            receive(1);
        } catch (IOException e) {
            close(1032, "Network error: " + CompressionException.describe(e), false);
        }
        runTimers();
    }

    private void receive(int waitMillis) throws IOException {
        socket.setSoTimeout(Math.max(1, waitMillis));
        byte[] buf = new byte[65527];
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        try {
            socket.receive(dp);
        } catch (SocketTimeoutException e) {
            return;
        }
        byte[] data = new byte[dp.getLength()];
        System.arraycopy(buf, 0, data, 0, data.length);
        processDatagram(data);
    }

    private void runTimers() {
        long now = System.currentTimeMillis();
        if (!closed && lossDetector.lossDeadline > 0 && now >= lossDetector.lossDeadline)
            lossDetector.onLossTimeout();
        long ackDeadline = receiveManager.getEarliestDeadline();
        if (!closed && ackDeadline > 0 && now >= ackDeadline)
            for (int space = 0; space < 3; space++)
                if (sender.isAckPending(space))
                    sendPackets(space, false);
    }

    /** Closes the connection: a CONNECTION_CLOSE (application, H3_NO_ERROR) when packets can still be sent. */
    public void disconnect() {
        if (!closed) {
            int space = highestSpace();
            if (space >= 0) {
                sender.queue(space, new ConnectionCloseFrame(space == SecureMessage.APPLICATION ? 0x1d : 0x1c, space == SecureMessage.APPLICATION ? 0x100 : 0, ""));
                sendPackets(space, false);
            }
            close(0, "", false);
        }
    }

    // ---- streams (1-RTT)

    private void requireConnected() {
        if (!connected)
            throw new CompressionException(1033, "The QUIC connection is not established: stream data needs the 1-RTT keys of a completed TLS 1.3 handshake.");
    }

    public long openBidirectionalStream() {
        requireConnected();
        QuicStream s = new QuicStream(nextBidiStream);
        nextBidiStream += 4;
        streams.add(s);
        fireStreamOpened(s.getId());
        return s.getId();
    }

    public long openUnidirectionalStream() {
        requireConnected();
        QuicStream s = new QuicStream(nextUniStream);
        nextUniStream += 4;
        streams.add(s);
        fireStreamOpened(s.getId());
        return s.getId();
    }

    public QuicStream getStream(long id) {
        for (int i = 0; i < streams.size(); i++)
            if (((QuicStream) streams.get(i)).getId() == id)
                return (QuicStream) streams.get(i);
        return null;
    }

    public void sendData(long streamId, byte[] data, int offset, int len) {
        sendStreamData(streamId, data, offset, len, false);
    }

    public void sendStreamData(long streamId, byte[] data, int offset, int len, boolean fin) {
        queueStreamData(streamId, data, offset, len, fin);
        sendPackets(SecureMessage.APPLICATION, false);
    }

    /** Queues STREAM data to go with the next packet of the application data space. */
    public void queueStreamData(long streamId, byte[] data, int offset, int len, boolean fin) {
        requireConnected();
        QuicStream s = getStream(streamId);
        if (s == null)
            throw new CompressionException(1034, "Unknown stream " + streamId + ".");
        byte[] part = StringUtil2.subArray(data, offset, len);
        sender.queue(SecureMessage.APPLICATION, new StreamFrame(streamId, s.nextSendOffset(len, fin), part, fin));
    }

    public void closeStream(long streamId, long errorCode) {
        requireConnected();
        QuicStream s = getStream(streamId);
        if (s == null)
            return;
        sender.queue(SecureMessage.APPLICATION, new ResetStreamFrame(streamId, errorCode, s.nextSendOffset(0, true)));
        sendPackets(SecureMessage.APPLICATION, false);
        streams.remove(s);
        fireStreamClosed(streamId);
    }

    // ---- packets

    private void installInitialKeys(byte[] clientDestId) {
        sendKeys[0] = MessageCodec.initial(clientDestId, client);
        receiveKeys[0] = MessageCodec.initial(clientDestId, !client);
    }

    private int highestSpace() {
        for (int space = 2; space >= 0; space--)
            if (sendKeys[space] != null)
                return space;
        return -1;
    }

    private void queueCrypto(int space, byte[] data) {
        sender.queue(space, new CryptoFrame(cryptoOutOffset[space], data));
        cryptoOutOffset[space] += data.length;
    }

    protected void sendDatagram(byte[] data) {
        try {
            socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(remoteHost, remotePort)));
        } catch (IOException e) {
            close(1032, "Network error: " + CompressionException.describe(e), false);
        }
    }

    /**
     * Sends a packet in a space with what is owed there: an ACK, queued frames; a probe with nothing
     * new to send repeats the CRYPTO data of the oldest packet in flight, or sends a PING.
     */
    public void sendPackets(int space, boolean probe) {
        MessageCodec keys = sendKeys[space];
        if (keys == null || space == SecureMessage.APPLICATION)
            return; // short header packets need the 1-RTT keys
        ExtendedSecureMessage p = new ExtendedSecureMessage(space == SecureMessage.INITIAL ? ExtendedSecureMessage.TYPE_INITIAL : ExtendedSecureMessage.TYPE_HANDSHAKE);
        p.setToken(version);
        p.setDestId(destId);
        p.setSrcId(srcId);
        if (space == SecureMessage.INITIAL && client)
            p.setRetryToken(token);
        AckFrame ack = receiveManager.takePacket(space, false);
        if (ack != null)
            p.addFrame(ack);
        Vector queued = sender.take(space);
        for (int i = 0; i < queued.size(); i++)
            p.addFrame((QuicFrame) queued.get(i));
        if (probe && !p.hasDataFrames()) {
            CachedEntry oldest = lossDetector.getOldestInFlight(space);
            if (oldest != null)
                addRetransmittable(p, oldest.getSource());
            if (!p.hasDataFrames())
                p.addFrame(new PingFrame());
        }
        if (p.getFrames().size() == 0)
            return;
        p.setPacketNumber(nextPacketNumber[space]++);
        FrameBuffer out = new FrameBuffer();
        if (space == SecureMessage.INITIAL && (client || p.hasDataFrames())) {
            // datagrams with ack-eliciting Initial packets are at least 1200 bytes (RFC 9000 section 14.1)
            p.writeTo(out, keys);
            if (out.length() < 1200) {
                p.addFrame(new PaddingFrame(1200 - out.length()));
                out = new FrameBuffer();
            }
        }
        if (out.length() == 0)
            p.writeTo(out, keys);
        sendDatagram(out.toByteArray());
        log("==> " + p);
        lossDetector.onPacketSent(space, new CachedEntry(p, out.length()), System.currentTimeMillis());
    }

    private static void addRetransmittable(SecureMessage to, SecureMessage from) {
        Vector frames = from.getFrames();
        for (int i = 0; i < frames.size(); i++) {
            QuicFrame f = (QuicFrame) frames.get(i);
            if (f instanceof CryptoFrame || f instanceof StreamFrame || f instanceof ConnectionCloseFrame || f instanceof NewConnectionIdFrame)
                to.addFrame(f);
        }
    }

    /** Packets declared lost: their frames that must be repeated are queued again and sent. */
    public void declareLost(Vector lostPackets) {
        boolean[] spaces = new boolean[3];
        for (int i = 0; i < lostPackets.size(); i++) {
            SecureMessage m = ((CachedEntry) lostPackets.get(i)).getSource();
            int space = m.getPacketNumberSpace();
            log("Packet lost: " + m);
            Vector frames = m.getFrames();
            for (int k = 0; k < frames.size(); k++) {
                QuicFrame f = (QuicFrame) frames.get(k);
                if (f instanceof CryptoFrame || f instanceof StreamFrame || f instanceof NewConnectionIdFrame) {
                    sender.queue(space, f);
                    spaces[space] = true;
                }
            }
        }
        for (int space = 0; space < 3; space++)
            if (spaces[space] && !closed)
                sendPackets(space, false);
    }

    /** Processes one UDP datagram: the packets coalesced in it. */
    public void processDatagram(byte[] data) {
        FrameBuffer buf = new FrameBuffer(data);
        while (buf.remaining() > 0 && !closed) {
            int start = buf.position();
            int first = buf.byteAt(start) & 0xFF;
            if ((first & 0x80) == 0) {
                log("Short header packet dropped: no 1-RTT keys.");
                return;
            }
            if (buf.remaining() < 7)
                return;
            long packetVersion = new FrameBuffer(buf.slice(start + 1, 4)).readUInt(4);
            if (packetVersion == 0) {
                VersionNegotiation vn = new VersionNegotiation();
                vn.readFrom(buf, null);
                onVersionNegotiation(vn);
                return;
            }
            if (packetVersion != QuicUtil.VERSION_1) {
                if (!client)
                    sendVersionNegotiation(buf);
                return;
            }
            int type = (first >> 4) & 0x03;
            if (type == 3) {
                RetryRecord retry = new RetryRecord();
                retry.readFrom(buf, null);
                onRetry(retry);
                return;
            }
            if (!client && type == ExtendedSecureMessage.TYPE_INITIAL && receiveKeys[0] == null) {
                if (!acceptFirstInitial(buf))
                    return;
            }
            int space = type == ExtendedSecureMessage.TYPE_INITIAL ? 0 : type == ExtendedSecureMessage.TYPE_HANDSHAKE ? 1 : 2;
            if (receiveKeys[space] == null) {
                log("Packet dropped: no keys for packet type " + type + ".");
                return;
            }
            ExtendedSecureMessage p = new ExtendedSecureMessage(type);
            try {
                p.readFrom(buf, receiveKeys[space]);
            } catch (CompressionException e) {
                log("Packet dropped: " + e.getMessage());
                return;
            }
            onPacket(p);
        }
    }

    private void onPacket(ExtendedSecureMessage p) {
        log("<== " + p);
        if (!peerIdKnown) {
            // the peer's Source Connection ID is the Destination Connection ID of our packets from now on
            destId = p.getSrcId();
            peerIdKnown = true;
        }
        receiveManager.receive(p);
        Vector frames = p.getFrames();
        for (int i = 0; i < frames.size() && !closed; i++) {
            QuicFrame f = (QuicFrame) frames.get(i);
            log("    " + f);
            if (f instanceof CryptoFrame) {
                onCrypto(p.getPacketNumberSpace(), (CryptoFrame) f);
            } else if (f instanceof ConnectionCloseFrame) {
                ConnectionCloseFrame c = (ConnectionCloseFrame) f;
                close((int) c.errorCode, c.reason, true);
            } else if (f instanceof HandshakeDoneFrame) {
                handshakeConfirmed = true;
            } else if (f instanceof NewTokenFrame) {
                token = ((NewTokenFrame) f).token;
            }
        }
        if (p.hasAckFrame() && !closed)
            lossDetector.onPacketAcked(p);
        if (!closed && sender.isAckPending(p.getPacketNumberSpace()) && p.getPacketNumberSpace() != SecureMessage.APPLICATION)
            sendPackets(p.getPacketNumberSpace(), false);
    }

    private void onCrypto(int space, CryptoFrame f) {
        FrameBuffer in = cryptoIn[space];
        long have = in.length();
        if (f.offset > have) {
            log("CRYPTO data out of order at " + f.offset + " dropped; it comes again.");
            return;
        }
        int skip = (int) (have - f.offset);
        if (skip < f.data.length) {
            in.setPosition(in.length());
            in.write(f.data, skip, f.data.length - skip);
        }
        if (!client && space == SecureMessage.INITIAL && in.length() >= 4) {
            long msgLength = new FrameBuffer(in.slice(1, 3)).readUInt(3);
            if ((in.byteAt(0) & 0xFF) == 1 && in.length() >= 4 + msgLength && peerSettings == null)
                onClientHello(in.slice(4, (int) msgLength));
        }
    }

    /** The client's transport parameters come with its ClientHello; the TLS 1.3 server part is missing. */
    private void onClientHello(byte[] hello) {
        byte[] params = findExtension(hello, 0x39);
        if (params == null) {
            closeWithError(0x08, "Missing quic_transport_parameters in the ClientHello (TRANSPORT_PARAMETER_ERROR).");
            return;
        }
        TransportParameters tp = new TransportParameters();
        tp.decode(params);
        peerSettings = tp;
        fireStatus("ClientHello received from " + getRemoteAddress() + ", transport parameters: " + tp);
        closeWithError(CRYPTO_HANDSHAKE_FAILURE, "TLS 1.3 handshake is not available on this server.");
    }

    private void closeWithError(long code, String reason) {
        ConnectionCloseFrame c = new ConnectionCloseFrame(0x1c, code, reason);
        c.frameType = 0x06;
        int space = highestSpace();
        sender.queue(space, c);
        sendPackets(space, false);
        close((int) code, reason, false);
    }

    private void close(int code, String reason, boolean byPeer) {
        if (closed)
            return;
        closed = true;
        connected = false;
        closeCode = code;
        closeReason = reason == null ? "" : reason;
        log("Connection closed" + (byPeer ? " by the peer" : "") + ": 0x" + Integer.toHexString(code) + " " + closeReason);
        if (socket != null)
            socket.close();
        fireDisconnected(code, closeReason);
    }

    private void onVersionNegotiation(VersionNegotiation vn) {
        if (!client || peerIdKnown)
            return;
        long[] versions = vn.getSupportedVersions();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < versions.length; i++) {
            if (versions[i] == version)
                return; // a Version Negotiation listing our version is ignored (RFC 9000 section 6.2)
            sb.append(i > 0 ? ", " : "").append("0x").append(StringUtil2.toHex(versions[i], 4));
        }
        close(0x11, "Version 0x" + StringUtil2.toHex(version, 4) + " is not supported by the server, which supports " + sb + ".", true);
    }

    private void onRetry(RetryRecord retry) {
        if (!client || retried || peerIdKnown)
            return;
        if (!QuicUtil.verifyRetry(retry, originalDestId)) {
            log("Retry dropped: integrity tag does not verify.");
            return;
        }
        retried = true;
        log("<== " + retry);
        token = retry.getToken();
        destId = retry.getSrcId();
        installInitialKeys(destId);
        Vector resend = lossDetector.discardSpace(SecureMessage.INITIAL);
        for (int i = 0; i < resend.size(); i++) {
            Vector frames = ((CachedEntry) resend.get(i)).getSource().getFrames();
            for (int k = 0; k < frames.size(); k++)
                if (frames.get(k) instanceof CryptoFrame)
                    sender.queue(SecureMessage.INITIAL, (QuicFrame) frames.get(k));
        }
        sendPackets(SecureMessage.INITIAL, false);
    }

    // ---- server side

    private void sendVersionNegotiation(FrameBuffer buf) {
        ConnectionIdPacket header = new VersionNegotiation();
        header.readHeader(buf);
        VersionNegotiation vn = new VersionNegotiation();
        vn.flags = 0x80 | QuicUtil.randomInt(0x80);
        vn.setToken(0);
        vn.setDestId(header.getSrcId());
        vn.setSrcId(header.getDestId());
        vn.setSupportedVersions(new long[] { QuicUtil.VERSION_1 });
        FrameBuffer out = new FrameBuffer();
        vn.writeTo(out, null);
        sendDatagram(out.toByteArray());
        log("==> " + vn);
    }

    /** The datagram handler's key for address validation tokens; overridden by QuicServerConnection. */
    protected byte[] getTokenKey() {
        return null;
    }

    /** Whether a server answers a first Initial without token with a Retry; overridden by QuicServerConnection. */
    protected boolean isAddressValidationRequired() {
        return false;
    }

    private byte[] makeToken(byte[] odcid) {
        FrameBuffer t = new FrameBuffer();
        t.writeByte(odcid.length);
        t.writeBytes(odcid);
        t.writeBytes(tokenTag(odcid));
        return t.toByteArray();
    }

    private byte[] tokenTag(byte[] odcid) {
        FrameBuffer in = new FrameBuffer();
        in.writeBytes(StringUtil2.toBytes(getRemoteAddress()));
        in.writeBytes(odcid);
        return StringUtil2.subArray(QuicUtil.hkdfExpandLabel(QuicUtil.hkdfExtract(getTokenKey(), in.toByteArray()), "token", new byte[0], 16), 0, 16);
    }

    /**
     * A server's first Initial packet from a client: sends a Retry when address validation is
     * required and the packet has no token, checks the token otherwise, and installs the Initial keys.
     */
    private boolean acceptFirstInitial(FrameBuffer buf) {
        int start = buf.position();
        ConnectionIdPacket header = new VersionNegotiation();
        header.readHeader(buf);
        byte[] packetToken = buf.readBytes((int) buf.readVarInt());
        buf.setPosition(start);
        byte[] odcid = header.getDestId();
        if (isAddressValidationRequired()) {
            if (packetToken.length == 0) {
                RetryRecord retry = new RetryRecord();
                byte[] newId = KeyUtil.randomBytes(8);
                retry.setDestId(header.getSrcId());
                retry.setSrcId(newId);
                retry.setToken(makeToken(odcid));
                FrameBuffer unsigned = new FrameBuffer();
                retry.setToken(QuicUtil.VERSION_1);
                retry.writeTo(unsigned, null);
                retry.setSignature(QuicUtil.retryIntegrityTag(odcid, unsigned.toByteArray()));
                FrameBuffer out = new FrameBuffer();
                retry.writeTo(out, null);
                sendDatagram(out.toByteArray());
                log("==> " + retry);
                return false;
            }
            FrameBuffer t = new FrameBuffer(packetToken);
            byte[] original = t.readBytes(t.readByte() & 0xFF);
            if (!java.security.MessageDigest.isEqual(t.readRest(), tokenTag(original))) {
                log("Initial with an invalid token dropped (INVALID_TOKEN).");
                return false;
            }
            settings.originalConnectionId = original;
            settings.retrySourceConnectionId = odcid;
            srcId = odcid;
        } else {
            settings.originalConnectionId = odcid;
            srcId = KeyUtil.randomBytes(8);
        }
        originalDestId = odcid;
        settings.initialSourceConnectionId = srcId;
        installInitialKeys(odcid);
        return true;
    }

    // ---- TLS 1.3 ClientHello (RFC 8446 section 4.1.2)

    private byte[] buildClientHello(String serverName) {
        FrameBuffer ext = new FrameBuffer();
        // server_name
        byte[] name = StringUtil2.toAsciiBytes(serverName);
        extension(ext, 0x0000, ByteArrays.concat(new byte[] { (byte) ((name.length + 3) >> 8), (byte) (name.length + 3), 0, (byte) (name.length >> 8), (byte) name.length }, name));
        // supported_groups: x25519
        extension(ext, 0x000a, new byte[] { 0, 2, 0, 0x1d });
        // signature_algorithms: ecdsa_secp256r1_sha256, rsa_pss_rsae_sha256, rsa_pkcs1_sha256, ed25519
        extension(ext, 0x000d, new byte[] { 0, 8, 4, 3, 8, 4, 4, 1, 8, 7 });
        // application_layer_protocol_negotiation
        byte[] alpn = StringUtil2.toAsciiBytes(protocol);
        extension(ext, 0x0010, ByteArrays.concat(new byte[] { (byte) ((alpn.length + 1) >> 8), (byte) (alpn.length + 1), (byte) alpn.length }, alpn));
        // supported_versions: TLS 1.3
        extension(ext, 0x002b, new byte[] { 2, 3, 4 });
        // key_share: x25519
        byte[] pub = x25519PublicKey();
        extension(ext, 0x0033, ByteArrays.concat(new byte[] { 0, 36, 0, 0x1d, 0, 32 }, pub));
        // quic_transport_parameters
        extension(ext, 0x0039, settings.encode());
        FrameBuffer body = new FrameBuffer();
        body.writeShort(0x0303);
        body.writeBytes(KeyUtil.randomBytes(32));
        body.writeByte(0); // legacy_session_id: empty in QUIC
        body.writeShort(6);
        body.writeShort(0x1301); // TLS_AES_128_GCM_SHA256
        body.writeShort(0x1302); // TLS_AES_256_GCM_SHA384
        body.writeShort(0x1303); // TLS_CHACHA20_POLY1305_SHA256
        body.writeByte(1);
        body.writeByte(0); // legacy_compression_methods: null
        body.writeShort(ext.length());
        body.writeBytes(ext.toByteArray());
        FrameBuffer msg = new FrameBuffer();
        msg.writeByte(1); // client_hello
        msg.writeUInt(body.length(), 3);
        msg.writeBytes(body.toByteArray());
        return msg.toByteArray();
    }

    private static void extension(FrameBuffer ext, int type, byte[] data) {
        ext.writeShort(type);
        ext.writeShort(data.length);
        ext.writeBytes(data);
    }

    private static byte[] x25519PublicKey() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("XDH");
            g.initialize(NamedParameterSpec.X25519);
            byte[] u = ((XECPublicKey) g.generateKeyPair().getPublic()).getU().toByteArray();
            // the u-coordinate, 32 bytes little-endian
            byte[] le = new byte[32];
            for (int i = 0; i < 32 && i < u.length; i++)
                le[i] = u[u.length - 1 - i];
            return le;
        } catch (Exception e) {
            throw new CompressionException(e, 1035, "X25519 key generation failed: " + CompressionException.describe(e));
        }
    }

    /** The data of a ClientHello extension, or null (hello is the ClientHello body). */
    static byte[] findExtension(byte[] hello, int type) {
        FrameBuffer b = new FrameBuffer(hello);
        b.readShort();
        b.readBytes(32);
        b.readBytes(b.readByte() & 0xFF);
        b.readBytes(b.readShort());
        b.readBytes(b.readByte() & 0xFF);
        int end = b.readShort() + b.position();
        while (b.position() + 4 <= end) {
            int t = b.readShort();
            byte[] data = b.readBytes(b.readShort());
            if (t == type)
                return data;
        }
        return null;
    }
}
