package RenvaLin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Base of the TLS connectors: the settings of a TLS client (protocol versions, provider, client
 * certificate, certificates trusted besides the system's, revocation checks, ALPN) and its events.
 * connect(socket, host) secures a connected socket: the subclass makes the TLS context and socket
 * (connectSocket), then the enabled protocols are set and the handshake is done (afterConnect). The
 * session of the last connection is offered for resumption.
 * <p>
 * Events go to the hooks onServerCertificate, onClientCertificate, onStatus and onError, which hand
 * them to the owner when it is a ConnectionOwner.
 */
abstract class TlsSocketBase implements Connector {
    /** The flags of the protocol versions of protocolNames (enabledProtocolFlags is a set of them). */
    protected static final int[] protocolFlags = { 0x0C, 0x30, 0xC0, 0x300, 0xC00, 0x3000 };
    protected static final String[] protocolNames = { "SSLv2Hello", "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };
    public static final int DEFAULT_PROTOCOLS = 0xC00 | 0x3000;

    /** OCSP and CRL checks of the peer's certificate: 0 off, 1 on. */
    static class RevocationSettings {
        public int ocspMode;
        public int crlMode;
        public boolean softFail;

        public int getFlags() {
            return (ocspMode > 0 ? CertificateVerifier.FLAG_OCSP : 0) | (crlMode > 0 ? CertificateVerifier.FLAG_CRL : 0)
                    | (softFail ? CertificateVerifier.FLAG_SOFT_FAIL : 0);
        }
    }

    protected final Object owner;
    protected final Object configuration;
    protected final Object certificateLock = new Object();
    protected String sslProtocol = "TLS";
    protected String sslProvider = "";
    protected String trustProvider = "";
    protected String defaultTrustAlgorithm = "PKIX";
    protected String trustAlgorithm = "PKIX";
    protected CertificateData clientCertificate;
    /** A certificate the user trusts as the server's certificate. */
    protected X509Certificate trustedCertificate;
    /** PEM certificates trusted besides the system's. */
    protected String trustedCertificates = "";
    protected RevocationSettings revocationSettings = new RevocationSettings();
    protected String certificateAuthType = "";
    protected CertificateData serverCertificate;
    protected boolean fipsMode = BaseWriter3.fipsEnabled;
    protected SSLSocket sslSocket;
    protected int enabledProtocolFlags = DEFAULT_PROTOCOLS;
    protected String alpnProtocols = "";
    private Exception lastError;
    private SSLSession lastSession;

    protected TlsSocketBase(Object owner, Object configuration) {
        this.owner = owner;
        this.configuration = configuration;
    }

    protected abstract void initKeyManagers();

    protected abstract void initTrustManagers() throws CompressionException;

    protected abstract void resetContext();

    protected abstract Object getContext();

    protected abstract void setContext(Object context);

    protected abstract void connectSocket(Socket s, String address, boolean skipValidation, Object session, boolean autoClose)
            throws CompressionException;

    /** Puts the enabled protocol versions on the socket (the subclass does, among those the runtime supports). */
    protected void setEnabledProtocols(boolean autoClose) {
        if (enabledProtocolFlags == 0)
            enabledProtocolFlags = DEFAULT_PROTOCOLS;
    }

    @Override
    public Socket connect(Socket socket, String host) throws CompressionException {
        lastError = null;
        log("Securing the connection to " + host + ".");
        connectSocket(socket, host, false, lastSession, true);
        return sslSocket;
    }

    /** Connects to host:port and secures the connection. */
    public SSLSocket connect(String host, int port, int timeoutMillis) throws CompressionException {
        try {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), timeoutMillis);
            } catch (IOException e) {
                s.close();
                throw e;
            }
            return (SSLSocket) connect(s, host);
        } catch (CompressionException e) {
            throw e;
        } catch (Exception e) {
            throw new CompressionException(e, 301, "Cannot connect to " + host + ":" + port + ": " + e.getMessage());
        }
    }

    /** After connectSocket: the protocols, the handshake; throws the error reported, if any. */
    protected void afterConnect() throws CompressionException {
        if (lastError != null || sslSocket == null) {
            Exception e = lastError;
            throw e instanceof CompressionException ? (CompressionException) e
                    : new CompressionException(e, 302, "The TLS connection failed: " + (e == null ? "no socket" : CompressionException.describe(e)));
        }
        try {
            setEnabledProtocols(true);
            if (lastError != null)
                throw lastError;
            sslSocket.startHandshake();
            lastSession = sslSocket.getSession();
            log("Connected with " + lastSession.getProtocol() + ", " + lastSession.getCipherSuite() + ".");
        } catch (CompressionException e) {
            throw e;
        } catch (Exception e) {
            CompressionException ce = new CompressionException(e, 302, "The TLS handshake failed: " + CompressionException.describe(e));
            onError(ce, this, null);
            throw ce;
        }
    }

    @Override
    public void close() {
        try {
            if (sslSocket != null)
                sslSocket.close();
        } catch (Exception e) {
            log("Closing the socket failed: " + e.getMessage());
        }
        sslSocket = null;
    }

    protected void log(String message) {
        onStatus(message);
    }

    protected void reportError(Exception e) {
        if (lastError == null)
            lastError = e;
        onError(e instanceof CompressionException ? (CompressionException) e : new CompressionException(e), this, null);
    }

    /** The certificate as PEM text. */
    protected String encodeCertificate(X509Certificate certificate) {
        return CertificateData.toPem(certificate);
    }

    protected void fireServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
        onServerCertificate(certificate, subject, issuer, status, accept);
    }

    protected void fireClientAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
        onClientCertificate(certificate, subject, issuer, status, accept);
    }

    // Hooks

    public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
        if (owner instanceof ConnectionOwner)
            ((ConnectionOwner) owner).handleCertificate(certificate, subject, issuer, status, accept);
    }

    public void onClientCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
        if (owner instanceof ConnectionOwner)
            ((ConnectionOwner) owner).handleCertificate(certificate, subject, issuer, status, accept);
    }

    public void onStatus(String message) {
        if (owner instanceof ConnectionOwner)
            ((ConnectionOwner) owner).handleStatus(message);
    }

    public void onError(CompressionException error, Object source, Object detail) {
        if (owner instanceof ConnectionOwner)
            ((ConnectionOwner) owner).handleError(error, source, detail);
    }

    // Settings

    public void setClientCertificate(CertificateData certificate) {
        synchronized (certificateLock) {
            clientCertificate = certificate;
        }
        resetContext();
    }

    public void setTrustedCertificate(X509Certificate certificate) {
        trustedCertificate = certificate;
    }

    public void setTrustedCertificates(String pem) {
        trustedCertificates = pem == null ? "" : pem;
    }

    public void setEnabledProtocolFlags(int flags) {
        enabledProtocolFlags = flags;
    }

    public void setSslProtocol(String protocol) {
        sslProtocol = protocol;
        resetContext();
    }

    public void setSslProvider(String provider) {
        sslProvider = provider == null ? "" : provider;
        resetContext();
    }

    public void setAlpnProtocols(String protocols) {
        alpnProtocols = protocols == null ? "" : protocols;
    }

    public RevocationSettings getRevocationSettings() {
        return revocationSettings;
    }

    /** The server's certificate of the last handshake. */
    public CertificateData getServerCertificate() {
        return serverCertificate;
    }

    public String getCertificateAuthType() {
        return certificateAuthType;
    }

    public SSLSocket getSocket() {
        return sslSocket;
    }
}
