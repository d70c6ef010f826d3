package RenvaLin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * An SSH client component: connects to Host:Port, checks the server's host key (against
 * SSHAcceptServerHostKey when it is set), authenticates User with Password or with the private
 * key of Certificate, then serves the connection protocol on a reader thread. About once a second
 * checkStatus and keepAlive run; with AutoReconnect a lost connection is made again (RetryCount
 * attempts, RetryInterval seconds apart) and onAutoReconnect tells the subclass.
 */
class ClientHandler extends ConnectionHandler {
    protected Object events;
    protected Object owner;
    private String host = "";
    private int port = 22;
    private String user = "";
    private String password = "";
    private Certificate certificate;
    private String acceptServerHostKey = "";
    private String serverHostKeyFingerprint = "";
    private int timeoutSeconds = 60;
    private int socketMode;
    private int autoReconnectMode;
    private int retryCount = 3;
    private int retryInterval = 5;
    private int keepAliveInterval;
    private Proxy proxySettings;
    private PrintStream logStream;
    private volatile Socket socket;
    private volatile boolean connected;
    private volatile boolean userDisconnected;
    private int idleMillis, retryWaitMillis, reconnectAttempts;
    private Thread timer;

    public ClientHandler(Object obin, Object obout) {
        this.events = obin;
        this.owner = obout;
    }

    /** Sets the object told of the events. */
    public void attach(Object p) {
        this.events = p;
    }

    /** Back to the default settings (disconnects first). */
    public void reset() {
        disconnect();
        host = "";
        port = 22;
        user = "";
        password = "";
        certificate = null;
        acceptServerHostKey = "";
        timeoutSeconds = 60;
        autoReconnectMode = 0;
        retryCount = 3;
        retryInterval = 5;
        keepAliveInterval = 0;
        proxySettings = null;
    }

    // ---- settings

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host == null ? "" : host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUser(String user) {
        this.user = user == null ? "" : user;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    /** The private key for publickey authentication. */
    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
    }

    /** The host key to accept: its "SHA256:..." fingerprint or its "type base64" text; "" accepts any. */
    public void setAcceptServerHostKey(String key) {
        this.acceptServerHostKey = key == null ? "" : key.trim();
    }

    /** The SHA-256 fingerprint of the server's host key ("SHA256:...", as OpenSSH shows it). */
    public String getServerHostKeyFingerprint() {
        return serverHostKeyFingerprint;
    }

    public void setTimeoutSeconds(int seconds) {
        this.timeoutSeconds = seconds;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /** How the socket is used (kept for the subclasses; the connection always uses a blocking socket and threads). */
    public void setSocketMode(int mode) {
        this.socketMode = mode;
    }

    public int getSocketMode() {
        return socketMode;
    }

    /** 0: no reconnecting; 1: a lost connection is made again. */
    public int getAutoReconnectMode() {
        return autoReconnectMode;
    }

    public void setAutoReconnectMode(int mode) {
        this.autoReconnectMode = mode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    /** Seconds between reconnection attempts. */
    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int seconds) {
        this.retryInterval = seconds;
    }

    public void setKeepAliveInterval(int seconds) {
        this.keepAliveInterval = seconds;
    }

    /** The proxy the connections go through (null: direct). */
    public Proxy getProxySettings() {
        return proxySettings;
    }

    public void setProxySettings(Proxy proxy) {
        this.proxySettings = proxy;
    }

    public void setLogStream(PrintStream stream) {
        this.logStream = stream;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Applies a "Name=Value" setting, or gives the value of "Name". */
    public String config(String setting) {
        return handleOption(new OptionSet(setting));
    }

    protected String handleOption(OptionSet ov) {
        if (ov.is("Host")) {
            if (ov.isQuery())
                return host;
            setHost(ov.getValue());
        } else if (ov.is("Port")) {
            if (ov.isQuery())
                return "" + port;
            setPort(ov.getInt());
        } else if (ov.is("User")) {
            if (ov.isQuery())
                return user;
            setUser(ov.getValue());
        } else if (ov.is("Password")) {
            if (ov.isQuery())
                return "";
            setPassword(ov.getRawValue());
        } else if (ov.is("SSHAcceptServerHostKey")) {
            if (ov.isQuery())
                return acceptServerHostKey;
            setAcceptServerHostKey(ov.getValue());
        } else if (ov.is("Timeout")) {
            if (ov.isQuery())
                return "" + timeoutSeconds;
            setTimeoutSeconds(ov.getInt());
        } else if (ov.is("AutoReconnect")) {
            if (ov.isQuery())
                return "" + autoReconnectMode;
            autoReconnectMode = ov.getBoolean() ? 1 : 0;
        } else if (ov.is("RetryCount")) {
            if (ov.isQuery())
                return "" + retryCount;
            retryCount = ov.getInt();
        } else if (ov.is("RetryInterval")) {
            if (ov.isQuery())
                return "" + retryInterval;
            retryInterval = ov.getInt();
        } else if (ov.is("KeepAliveInterval")) {
            if (ov.isQuery())
                return "" + keepAliveInterval;
            keepAliveInterval = ov.getInt();
        } else {
            throw new CompressionException(202, "Unknown config setting \"" + ov.getName() + "\".");
        }
        return "";
    }

    // ---- connecting

    /** Connects and authenticates; the connection is then served on a thread of its own. */
    public void connect() {
        if (connected)
            return;
        userDisconnected = false;
        try {
            Socket s = proxySettings != null ? new Socket(proxySettings) : new Socket();
            socket = s;
            s.connect(new InetSocketAddress(host, port), timeoutSeconds * 1000);
            s.setSoTimeout(timeoutSeconds * 1000);
            s.setTcpNoDelay(true);
            SshTransport t = new SshTransport(new BufferedInputStream(s.getInputStream(), 32768),
                    new BufferedOutputStream(s.getOutputStream(), 32768), false);
            t.hostKeyCheck = this::checkHostKey;
            state = new TransferState();
            state.transport = t;
            state.host = host;
            state.user = user;
            transport = t;
            t.start();
            authenticate(t);
            s.setSoTimeout(0);
            connected = true;
            state.connected = true;
            state.authenticated = true;
            reconnectAttempts = 0;
            Thread reader = new Thread(this::readLoop, "ClientHandler-" + host + ":" + port);
            reader.setDaemon(true);
            reader.start();
            startTimer();
            onStatus("Connected", 0, "Connected to " + host + ":" + port + " (" + t.describeAlgorithms() + ").", user);
        } catch (Exception e) {
            closeSocket();
            transport = null;
            int code = CompressionException.codeOf(e);
            throw new CompressionException(e, code == 0 ? 1101 : code, "Cannot connect to " + host + ":" + port + ": "
                    + CompressionException.messageOf(e));
        }
    }

    private boolean checkHostKey(KeyInfo key, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.blob);
            serverHostKeyFingerprint = "SHA256:" + Base64.getEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            return false;
        }
        if (acceptServerHostKey.length() == 0 || acceptServerHostKey.equals("*"))
            return true;
        return acceptServerHostKey.equals(serverHostKeyFingerprint) || acceptServerHostKey.equals(SshKeyUtil.toText(key.blob))
                || acceptServerHostKey.startsWith(SshKeyUtil.toText(key.blob) + " ");
    }

    private void authenticate(SshTransport t) throws IOException {
        BitBuffer req = new BitBuffer();
        req.writeByte(5);
        req.writeString("ssh-userauth");
        t.sendMessage(req.toByteArray());
        expect(t, 6);
        String tried = "";
        if (certificate != null && certificate.hasPrivateKey()) {
            KeyInfo key = SshKeyUtil.getKeyInfo(certificate, true);
            String algorithm = key.algorithm == 1 ? "rsa-sha2-256" : key.keyType;
            BitBuffer body = new BitBuffer();
            body.writeString(user);
            body.writeString("ssh-connection");
            body.writeString("publickey");
            body.writeBoolean(true);
            body.writeString(algorithm);
            body.writeBytes(key.blob);
            BitBuffer signed = new BitBuffer();
            signed.writeBytes(t.getSessionId());
            signed.writeByte(50);
            signed.write(body.toByteArray());
            BitBuffer m = new BitBuffer();
            m.writeByte(50);
            m.write(body.toByteArray());
            m.writeBytes(SshKeyUtil.sign(certificate.getPrivateKey(), algorithm, signed.toByteArray()));
            t.sendMessage(m.toByteArray());
            if (expect(t, 52, 51) == 52)
                return;
            tried = "publickey";
        }
        if (password.length() > 0) {
            BitBuffer m = new BitBuffer();
            m.writeByte(50);
            m.writeString(user);
            m.writeString("ssh-connection");
            m.writeString("password");
            m.writeBoolean(false);
            m.writeString(password);
            t.sendMessage(m.toByteArray());
            if (expect(t, 52, 51) == 52)
                return;
            tried += (tried.length() > 0 ? ", " : "") + "password";
        }
        throw new CompressionException(1114, "Authentication of " + user + " failed" + (tried.length() > 0 ? " (" + tried + ")." : ": no password or key."));
    }

    /** Reads messages until one of the codes arrives (banners are logged); returns its code. */
    private int expect(SshTransport t, int... codes) throws IOException {
        while (true) {
            BitBuffer m = t.readMessage();
            int type = messageType(m);
            if (type == 53) {
                log("Banner: " + m.readString());
                continue;
            }
            for (int c : codes)
                if (c == type)
                    return type;
            throw new CompressionException(1014, "Unexpected message " + type + " during authentication.");
        }
    }

    private void readLoop() {
        SshTransport t = transport;
        int code = 0;
        String message = "Disconnected.";
        try {
            while (true) {
                BitBuffer m = t.readMessage();
                idleMillis = 0;
                if (!dispatch(m)) {
                    BitBuffer r = new BitBuffer();
                    r.writeByte(SshTransport.UNIMPLEMENTED);
                    r.writeInt(t.getLastSequence());
                    t.sendMessage(r.toByteArray());
                }
            }
        } catch (Exception e) {
            if (!userDisconnected) {
                code = CompressionException.codeOf(e);
                message = CompressionException.messageOf(e);
                onError(code, message);
            }
        } finally {
            boolean was = connected;
            connected = false;
            state.connected = false;
            closeSocket();
            connectionClosed();
            if (was)
                onDisconnected(code, message);
        }
    }

    private void startTimer() {
        if (timer != null && timer.isAlive())
            return;
        timer = new Thread(() -> {
            while (!userDisconnected) {
                try {
                    Thread.sleep(1000);
                    checkStatus(1000);
                    keepAlive();
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    onError(CompressionException.codeOf(e), CompressionException.messageOf(e));
                }
            }
        }, "ClientHandler-timer");
        timer.setDaemon(true);
        timer.start();
    }

    /** Runs about once a second with the milliseconds elapsed: reconnects a lost connection when AutoReconnect is on. */
    void checkStatus(int timeElapsed) throws CompressionException {
        if (connected || userDisconnected || autoReconnectMode == 0)
            return;
        if (retryCount > 0 && reconnectAttempts >= retryCount)
            return;
        retryWaitMillis += timeElapsed;
        if (retryWaitMillis < retryInterval * 1000)
            return;
        retryWaitMillis = 0;
        reconnectAttempts++;
        try {
            connect();
            onAutoReconnect();
        } catch (CompressionException e) {
            onConnectFailed(e.getCode(), e.getMessage());
        }
    }

    /** Sends a keep-alive request when the connection has been idle for KeepAliveInterval seconds. */
    protected void keepAlive() {
        if (!connected || keepAliveInterval <= 0)
            return;
        idleMillis += 1000;
        if (idleMillis < keepAliveInterval * 1000)
            return;
        idleMillis = 0;
        BitBuffer b = newPacket((byte) GLOBAL_REQUEST);
        b.writeString("keepalive@openssh.com");
        b.writeBoolean(true);
        send(b);
    }

    /** Waits RetryInterval seconds (between attempts to re-establish something). */
    protected void pause() {
        try {
            Thread.sleep(Math.max(0, retryInterval) * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void disconnect() {
        userDisconnected = true;
        SshTransport t = transport;
        if (t != null && connected)
            t.disconnect(11, "Disconnected by the user.");
        closeSocket();
        if (timer != null)
            timer.interrupt();
    }

    private void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    // ---- events

    protected void log(String message) {
        PrintStream s = logStream;
        if (s != null)
            s.println(message);
    }

    /** A connection made again by AutoReconnect. */
    protected void onAutoReconnect() {
    }

    public void onError(int errorCode, String errorMsg) {
        log("Error " + errorCode + ": " + errorMsg);
    }

    public void onStatus(String operation, int errorCode, String errorMsg, String user) {
        log(operation + ": " + errorMsg);
    }

    protected void onReconnectAttempt(String operation, int status, int messageType, int server, int retryCount, int timeOut,
            int retryType, int port, boolean[] retry) {
    }

    public void onDisconnected(int remainingBytes, String requestName) {
        log("Disconnected (" + remainingBytes + "): " + requestName);
    }

    public void onConnectFailed(int reasonCode, String bufferedOutput) {
        log("Connect failed (" + reasonCode + "): " + bufferedOutput);
    }
}
