package RenvaLin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One client of an SshServer: the transport (SshTransport), user authentication (RFC 4252:
 * none, password and publickey, decided by the server's events) and the connection protocol
 * (RFC 4254): session channels whose data and requests go to the server's events,
 * direct-tcpip channels (local forwarding) and tcpip-forward requests (remote forwarding), whose
 * connections are carried by ForwardingTunnels.
 */
class SshServerSession extends ServerConnection {
    private final SshServer sshServer;
    private Certificate certificate;
    private Vector alternateCertificates = new Vector();
    private String[] compressionAlgorithms = SshConstants.DEFAULT_COMPRESSION_ALGORITHMS;
    private String[] encryptionAlgorithms = SshConstants.DEFAULT_ENCRYPTION_ALGORITHMS;
    private String[] kexAlgorithms = SshConstants.DEFAULT_KEX_ALGORITHMS;
    private String[] macAlgorithms = SshConstants.DEFAULT_MAC_ALGORITHMS;
    private String[] publicKeyAlgorithms = SshConstants.DEFAULT_PUBLIC_KEY_ALGORITHMS;
    private String pubKeyAuthSigAlgorithms = "";
    private boolean sendExtInfoReply = true;
    private String versionString = "SSH-2.0-RenvaLin_SSH";
    private int gssapiMechanisms;
    private String kerberosSpn = "";
    private boolean logDebug;
    private String authMethods = "password,publickey";
    private long keyRenegotiationThreshold = 1L << 30;
    private int maxAuthAttempts = 3;
    private int maxPacketSize = 16384;
    private int keepAliveInterval;
    private int keepAliveCountMax = 5;
    private boolean fireAuthRequestAfterSig;
    private String userAuthBanner = "";
    private String keyboardInteractivePrompts = "";

    private SshTransport transport;
    private final Channels connection = new Channels();
    private boolean authenticated;
    private boolean bannerSent;
    private int authFailures;
    private String user = "";
    private final Vector acceptedKeys = new Vector();
    private final Hashtable forwards = new Hashtable();
    private int idleSeconds, keepAlivesUnanswered;

    public SshServerSession(SshServer server, Socket socket, String host) {
        super(server, socket, host);
        this.sshServer = server;
    }

    // ---- settings

    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
    }

    public void setAlternateCertificates(Vector certificates) {
        this.alternateCertificates = certificates == null ? new Vector() : certificates;
    }

    /** Puts the current certificates into the transport (after the certificate was changed). */
    public void refreshCertificate() {
        SshTransport t = transport;
        if (t != null)
            t.hostKeys = hostKeys();
    }

    private Vector hostKeys() {
        Vector keys = new Vector();
        if (certificate != null)
            keys.add(certificate);
        keys.addAll(alternateCertificates);
        return keys;
    }

    public void setCompressionAlgorithms(String[] a) {
        compressionAlgorithms = a;
    }

    public void setEncryptionAlgorithms(String[] a) {
        encryptionAlgorithms = a;
    }

    public void setKeyExchangeAlgorithms(String[] a) {
        kexAlgorithms = a;
    }

    public void setMacAlgorithms(String[] a) {
        macAlgorithms = a;
    }

    public void setPublicKeyAlgorithms(String[] a) {
        publicKeyAlgorithms = a;
        SshTransport t = transport;
        if (t != null)
            t.hostKeyAlgorithms = a;
    }

    /** The signature algorithms accepted for publickey authentication (comma-separated). */
    public void setPubKeyAuthSigAlgorithms(String list) {
        pubKeyAuthSigAlgorithms = list == null ? "" : list;
    }

    public void setSendExtInfoReply(boolean send) {
        sendExtInfoReply = send;
    }

    public void setVersionString(String version) {
        versionString = version;
    }

    public void setGssapiMechanisms(int mechanisms) {
        gssapiMechanisms = mechanisms;
    }

    public void setKerberosSpn(String spn) {
        kerberosSpn = spn;
    }

    public void setAuthMethods(String methods) {
        authMethods = methods == null ? "" : methods;
    }

    public void setKeyRenegotiationThreshold(long threshold) {
        keyRenegotiationThreshold = threshold;
    }

    public void setMaxAuthAttempts(int attempts) {
        maxAuthAttempts = attempts;
    }

    public void setMaxPacketSize(int size) {
        maxPacketSize = size;
    }

    public void setKeepAliveInterval(int seconds) {
        keepAliveInterval = seconds;
    }

    public void setKeepAliveCountMax(int count) {
        keepAliveCountMax = count;
    }

    public void setFireAuthRequestAfterSig(boolean after) {
        fireAuthRequestAfterSig = after;
    }

    public String getUserAuthBanner() {
        return userAuthBanner;
    }

    public void setUserAuthBanner(String banner) {
        userAuthBanner = banner == null ? "" : banner;
    }

    public String getKeyboardInteractivePrompts() {
        return keyboardInteractivePrompts;
    }

    public void setKeyboardInteractivePrompts(String prompts) {
        keyboardInteractivePrompts = prompts == null ? "" : prompts;
    }

    public String getClientVersion() {
        SshTransport t = transport;
        return t == null ? "" : t.getRemoteVersion();
    }

    /** The user who authenticated ("" before). */
    public String getUser() {
        return authenticated ? user : "";
    }

    public Hashtable getChannels() {
        return connection.getChannels();
    }

    @Override
    protected String handleOption(OptionSet option) {
        if (option.is("LogDebug")) {
            if (option.isQuery())
                return "" + logDebug;
            logDebug = option.getBoolean();
            return "";
        }
        return super.handleOption(option);
    }

    private void log(int level, String message) {
        if (level <= logLevel || logDebug)
            sshServer.log(id, level, message);
    }

    // ---- the session

    @Override
    protected void run() {
        int code = 0;
        String description = "";
        try {
            sshServer.notifyCertificateSelection(id, 1, "");
            transport = new SshTransport(new BufferedInputStream(socket.getInputStream(), 32768),
                    new BufferedOutputStream(socket.getOutputStream(), 32768), true);
            transport.localVersion = versionString;
            transport.kexAlgorithms = kexAlgorithms;
            transport.hostKeyAlgorithms = publicKeyAlgorithms;
            transport.encryptionAlgorithms = encryptionAlgorithms;
            transport.macAlgorithms = macAlgorithms;
            transport.compressionAlgorithms = compressionAlgorithms;
            transport.hostKeys = hostKeys();
            transport.rekeyThreshold = keyRenegotiationThreshold;
            transport.serverSigAlgs = sendExtInfoReply && pubKeyAuthSigAlgorithms.length() > 0 ? pubKeyAuthSigAlgorithms : null;
            connection.transport = transport;
            transport.start();
            status = 2;
            log(2, "Client version: " + transport.getRemoteVersion());
            while (true) {
                BitBuffer m = transport.readMessage();
                lastActivity = System.currentTimeMillis();
                idleSeconds = 0;
                keepAlivesUnanswered = 0;
                handle(m);
            }
        } catch (Exception e) {
            if (status != 0) {
                code = CompressionException.codeOf(e);
                description = CompressionException.messageOf(e);
                if (code != 0 && code < 1100 && transport != null)
                    transport.disconnect(2, description);
            }
        } finally {
            status = 0;
            closeForwards();
            connection.connectionClosed();
            log(1, "Disconnected: " + (description.length() > 0 ? description : "closed"));
            sshServer.notifyDisconnected(id, code, description);
        }
    }

    private void handle(BitBuffer m) throws IOException {
        int type = m.getByte(0) & 0xFF;
        if (type == 5) {
            String service = m.readString();
            boolean[] accept = { service.equals("ssh-userauth") };
            sshServer.notifyServiceRequest(id, service, accept);
            if (!accept[0] || !service.equals("ssh-userauth")) {
                transport.disconnect(7, "Service not available: " + service);
                throw new CompressionException(1107, "Service refused: " + service);
            }
            BitBuffer r = new BitBuffer();
            r.writeByte(6);
            r.writeString(service);
            transport.sendMessage(r.toByteArray());
        } else if (type == 50) {
            onUserAuth(m);
        } else if (type >= 80 && type <= 100 && authenticated) {
            if (!connection.dispatch(m))
                unimplemented();
        } else if (type >= 80 && type <= 100) {
            transport.disconnect(2, "Not authenticated.");
            throw new CompressionException(1014, "Connection message before authentication.");
        } else {
            unimplemented();
        }
    }

    private void unimplemented() throws IOException {
        BitBuffer r = new BitBuffer();
        r.writeByte(SshTransport.UNIMPLEMENTED);
        r.writeInt(transport.getLastSequence());
        transport.sendMessage(r.toByteArray());
    }

    // ---- user authentication

    private void onUserAuth(BitBuffer m) throws IOException {
        if (authenticated)
            return;
        String userName = m.readString();
        String service = m.readString();
        String method = m.readString();
        if (!bannerSent && userAuthBanner.length() > 0) {
            BitBuffer banner = new BitBuffer();
            banner.writeByte(53);
            banner.writeString(userAuthBanner);
            banner.writeString("");
            transport.sendMessage(banner.toByteArray());
        }
        bannerSent = true;
        if (!service.equals("ssh-connection")) {
            transport.disconnect(7, "Service not available: " + service);
            throw new CompressionException(1107, "Unknown service " + service + ".");
        }
        user = userName;
        boolean allowed = Arrays.asList(TextUtil.split(authMethods, ",", true)).contains(method);
        boolean[] accept = { false };
        boolean[] partial = { false };
        String[] available = { authMethods };
        if (method.equals("none")) {
            sshServer.notifyAuthRequest(id, userName, service, "none", "", accept, partial, available, "");
        } else if (method.equals("password") && allowed) {
            boolean change = m.readBoolean();
            String password = m.readString();
            if (change) {
                sshServer.notifyPassword(id, m.readString());
            } else {
                sshServer.notifyAuthRequest(id, userName, service, "password", password, accept, partial, available, "");
            }
        } else if (method.equals("publickey") && allowed) {
            boolean hasSignature = m.readBoolean();
            String algorithm = m.readString();
            byte[] blob = m.readBytes();
            KeyInfo key;
            try {
                key = SshKeyUtil.parsePublicKey(blob);
            } catch (ComponentException e) {
                key = null;
            }
            String keyType = algorithm.startsWith("rsa-sha2-") ? "ssh-rsa" : algorithm;
            boolean usable = key != null && key.keyType.equals(keyType)
                    && Arrays.asList(TextUtil.split(pubKeyAuthSigAlgorithms, ",", true)).contains(algorithm);
            String keyText = usable ? SshKeyUtil.toText(blob) : "";
            if (usable && !hasSignature) {
                // a query: may this key be used?
                boolean ok = true;
                if (!fireAuthRequestAfterSig) {
                    sshServer.notifyAuthRequest(id, userName, service, "publickey", keyText, accept, partial, available, algorithm);
                    ok = accept[0];
                    if (ok)
                        acceptedKeys.add(Arrays.asList(userName, keyText));
                }
                if (ok) {
                    BitBuffer r = new BitBuffer();
                    r.writeByte(60);
                    r.writeString(algorithm);
                    r.writeBytes(blob);
                    transport.sendMessage(r.toByteArray());
                    return;
                }
                accept[0] = false;
            } else if (usable) {
                byte[] signature = m.readBytes();
                BitBuffer signed = new BitBuffer();
                signed.writeBytes(transport.getSessionId());
                signed.writeByte(50);
                signed.writeString(userName);
                signed.writeString(service);
                signed.writeString("publickey");
                signed.writeBoolean(true);
                signed.writeString(algorithm);
                signed.writeBytes(blob);
                if (SshKeyUtil.verify(key.publicKey, algorithm, signature, signed.toByteArray())) {
                    if (acceptedKeys.contains(Arrays.asList(userName, keyText)) && !fireAuthRequestAfterSig)
                        accept[0] = true;
                    else
                        sshServer.notifyAuthRequest(id, userName, service, "publickey", keyText, accept, partial, available, algorithm);
                } else {
                    log(1, "Invalid publickey signature from " + userName + ".");
                }
            }
        }
        if (accept[0] && !partial[0]) {
            authenticated = true;
            socket.setSoTimeout(0);
            transport.sendMessage(new byte[] { 52 });
            sshServer.notifyAuthResult(id, authFailures, "User " + userName + " authenticated with " + method + ".", "");
            sshServer.notifyResponse(id, "Authenticated " + userName + " (" + transport.describeAlgorithms() + ")");
            return;
        }
        if (!method.equals("none"))
            authFailures++;
        sshServer.notifyAuthResult(id, authFailures, "Authentication of " + userName + " with " + method + " failed.", "");
        if (authFailures >= maxAuthAttempts && maxAuthAttempts > 0) {
            transport.disconnect(14, "Too many authentication failures.");
            throw new CompressionException(1114, "Too many authentication failures for " + userName + ".");
        }
        BitBuffer r = new BitBuffer();
        r.writeByte(51);
        r.writeString(available[0]);
        r.writeBoolean(partial[0] && accept[0]);
        transport.sendMessage(r.toByteArray());
    }

    // ---- keep-alive and cleanup

    @Override
    void processInterval(int interval) {
        if (status == 0 || keepAliveInterval <= 0 || !authenticated)
            return;
        idleSeconds += interval;
        if (idleSeconds < keepAliveInterval)
            return;
        idleSeconds = 0;
        if (keepAlivesUnanswered >= keepAliveCountMax) {
            log(1, "No answer to " + keepAlivesUnanswered + " keep-alive requests: closing.");
            close();
            return;
        }
        keepAlivesUnanswered++;
        BitBuffer b = connection.newPacket((byte) ConnectionHandler.GLOBAL_REQUEST);
        b.writeString("keepalive@openssh.com");
        b.writeBoolean(true);
        try {
            connection.send(b);
        } catch (CompressionException e) {
            close();
        }
    }

    private void closeForwards() {
        for (SafeIterator i = CollectionUtil.iterate(forwards.values()); i.hasNext();) {
            try {
                ((ServerSocket) i.next()).close();
            } catch (IOException e) {
                // closed
            }
        }
        forwards.clear();
    }

    @Override
    public void cleanup() {
        closeForwards();
        super.cleanup();
    }

    // ---- the connection protocol

    private class Channels extends ConnectionHandler {
        @Override
        protected BitBuffer onGlobalRequest(String name, BitBuffer data) {
            if (name.equals("tcpip-forward") || name.equals("cancel-tcpip-forward")) {
                String address = data.readString();
                int port = data.readInt();
                String key = address + ":" + port;
                if (name.equals("cancel-tcpip-forward")) {
                    ServerSocket s = (ServerSocket) forwards.remove(key);
                    if (s == null)
                        return null;
                    try {
                        s.close();
                    } catch (IOException e) {
                        // closed
                    }
                    return newPacket((byte) REQUEST_SUCCESS);
                }
                int[] handled = { 1 };
                sshServer.notifyRequest(id, GLOBAL_REQUEST, "", handled, new String[] { name }, new String[] { key }, new String[] { "" });
                if (handled[0] == 0)
                    return null;
                try {
                    ServerSocket s = new ServerSocket();
                    s.setReuseAddress(true);
                    boolean loopback = address.length() == 0 || address.equals("localhost");
                    s.bind(new InetSocketAddress(loopback ? InetAddress.getLoopbackAddress() : InetAddress.getByName(address), port));
                    int bound = s.getLocalPort();
                    forwards.put(address + ":" + bound, s);
                    if (port == 0)
                        forwards.put(key, s);
                    Thread t = new Thread(() -> acceptForwarded(s, address, bound), "SshServer-forward-" + bound);
                    t.setDaemon(true);
                    t.start();
                    log(2, "Forwarding port " + bound + " to the client.");
                    BitBuffer r = newPacket((byte) REQUEST_SUCCESS);
                    if (port == 0)
                        r.writeInt(bound);
                    return r;
                } catch (IOException e) {
                    log(1, "Cannot listen on " + key + ": " + e.getMessage());
                    return null;
                }
            }
            return null;
        }

        private void acceptForwarded(ServerSocket s, String address, int port) {
            while (!s.isClosed()) {
                Socket c;
                try {
                    c = s.accept();
                } catch (IOException e) {
                    break;
                }
                try {
                    SshChannel ch = newChannel("forwarded-tcpip");
                    BitBuffer extra = new BitBuffer();
                    extra.writeString(address);
                    extra.writeInt(port);
                    extra.writeString(c.getInetAddress().getHostAddress());
                    extra.writeInt(c.getPort());
                    ForwardingTunnel tunnel = new ForwardingTunnel(null, connectionLock, ch, this);
                    tunnel.attach(c);
                    tunnel.closeChannelWhenDone = true;
                    openChannel(ch, extra.toByteArray());
                    if (waitOpen(ch, 30)) {
                        sshServer.notifyChannelOpened(id, ch);
                        tunnel.setRunning(true);
                    } else {
                        tunnel.close();
                    }
                } catch (Exception e) {
                    try {
                        c.close();
                    } catch (IOException e2) {
                        // closed
                    }
                }
            }
        }

        @Override
        protected void onChannelOpenRequest(BitBuffer b) {
            String type = b.readString();
            int sender = b.readInt();
            long window = b.readInt() & 0xFFFFFFFFL;
            int maxPacket = b.readInt();
            byte[] extra = b.getData();
            if (!type.equals("session") && !type.equals("direct-tcpip")) {
                refuseChannel(sender, 3, "Unknown channel type " + type + ".");
                return;
            }
            SshChannel ch = newChannel(type);
            ch.setRemoteChannel(sender, window, maxPacket);
            boolean[] accept = { true };
            sshServer.notifyChannelOpenRequest(id, ch.getId(), type, extra, accept);
            if (!accept[0]) {
                channels.remove(Integer.valueOf(ch.getLocalId()));
                refuseChannel(sender, 1, "Administratively prohibited.");
                return;
            }
            ForwardingTunnel tunnel = null;
            if (type.equals("direct-tcpip")) {
                String host = b.readString();
                int port = b.readInt();
                tunnel = new ForwardingTunnel(null, connectionLock, ch, this);
                tunnel.closeChannelWhenDone = true;
                try {
                    tunnel.connect(host, port);
                } catch (CompressionException e) {
                    channels.remove(Integer.valueOf(ch.getLocalId()));
                    refuseChannel(sender, 2, CompressionException.messageOf(e));
                    return;
                }
            }
            confirmChannel(ch);
            sshServer.notifyChannelOpened(id, ch);
            if (tunnel != null)
                tunnel.setRunning(true);
        }

        @Override
        protected void onChannelData(SshChannel ch, BitBuffer data) {
            byte[] d = data.readBytes();
            if (ch.tunnel != null)
                ch.tunnel.write(d);
            else
                sshServer.notifyDataReceived(id, ch.getId(), d);
        }

        @Override
        protected void onChannelEof(SshChannel ch) {
            if (ch.tunnel != null)
                ch.tunnel.setEof(true);
            else
                sshServer.notifyChannelEof(id, ch.getId());
        }

        @Override
        protected void onChannelClosed(SshChannel ch) {
            if (ch.tunnel != null)
                ch.tunnel.close();
            sshServer.notifyChannelClosed(id, ch);
        }

        @Override
        protected void onChannelRequest(SshChannel ch, String request, BitBuffer content, boolean[] needReply) {
            byte[] data = content.getData();
            boolean[] success = { ch.tunnel == null && Arrays.asList("pty-req", "env", "shell", "exec", "subsystem", "window-change",
                    "signal").contains(request) };
            sshServer.notifyChannelRequest(id, ch.getId(), request, data, success);
            if (request.equals("window-change") && success[0])
                sshServer.notifyWindowChange(id, ch.getId(), (int) Long.parseLong(SshMessageBase.readField(data, "%i")));
            ch.setRequestResult(success[0]);
        }

        @Override
        protected void onChannelRequested(SshChannel ch, String request, BitBuffer content) {
            sshServer.notifyChannelRequestGranted(id, ch.getId(), request, content.getData());
        }
    }
}
