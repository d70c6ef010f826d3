package RenvaLin;

import java.util.Vector;

/**
 * The client side of an HTTP/3 request as Http3Connection sees it: where to connect (the origin
 * host and port, or another address to connect to), timeout, log level, QUIC and security options
 * and the request's extra headers; it takes the response events (header lines, end of headers,
 * body data, end of response) and the connection's events, which it keeps for the caller.
 */
class ClientContext {
    private String remoteHost;
    private int remotePort;
    private String connectHost;
    private int connectPort;
    private int timeout = 20;
    private int logLevel = 1;
    private Object quicOptions = null;
    private Object securityOptions = null;
    private final Vector requestHeaders = new Vector();

    private final Vector responseHeaders = new Vector();
    private final FrameBuffer body = new FrameBuffer();
    private long bytesReceived = 0;
    private boolean headersComplete = false;
    private boolean complete = false;
    private Exception exception = null;
    private final Vector log = new Vector();
    private int disconnectCode = -1;
    private String disconnectMessage = "";

    public ClientContext(String host, int port) {
        this.remoteHost = host;
        this.remotePort = port;
        this.connectHost = host;
        this.connectPort = port;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getConnectHost() {
        return connectHost;
    }

    public int getConnectPort() {
        return connectPort;
    }

    /** Connect to another address than the origin (an alternative service). */
    public void setConnectAddress(String host, int port) {
        this.connectHost = host;
        this.connectPort = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public Object getQuicOptions() {
        return quicOptions;
    }

    /** QUIC settings, "Name=Value" separated by ';' (see Connection3). */
    public void setQuicOptions(Object quicOptions) {
        this.quicOptions = quicOptions;
    }

    public Object getSecurityOptions() {
        return securityOptions;
    }

    public void setSecurityOptions(Object securityOptions) {
        this.securityOptions = securityOptions;
    }

    public void addRequestHeader(String name, String value) {
        requestHeaders.add(name + ": " + value);
    }

    /** The request's extra header lines, "Name: value" separated by CRLF. */
    public String getRequestHeaders(String method, boolean forProxy) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < requestHeaders.size(); i++)
            sb.append(requestHeaders.get(i)).append("\r\n");
        return sb.toString();
    }

    // response

    /**
     * A response event: 0 a header line (a Vector of name and value), 1 the end of the headers,
     * 2 body data (byte[]), 3 the end of the response.
     */
    public void onResponseEvent(int event, Object data) {
        switch (event) {
        case 0:
            Vector f = (Vector) data;
            responseHeaders.add(f.get(0));
            responseHeaders.add(f.get(1));
            break;
        case 1:
            headersComplete = true;
            break;
        case 2:
            byte[] b = (byte[]) data;
            body.writeBytes(b);
            bytesReceived += b.length;
            break;
        case 3:
            complete = true;
            break;
        }
    }

    /** Header names and values, one after the other. */
    public Vector getResponseHeaders() {
        return responseHeaders;
    }

    public String getResponseHeader(String name) {
        for (int i = 0; i + 1 < responseHeaders.size(); i += 2)
            if (StringUtil2.equalsIgnoreCase((String) responseHeaders.get(i), name))
                return (String) responseHeaders.get(i + 1);
        return null;
    }

    public byte[] getResponseBody() {
        return body.toByteArray();
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public boolean isHeadersComplete() {
        return headersComplete;
    }

    public boolean isComplete() {
        return complete;
    }

    public Exception getException() {
        return exception;
    }

    public int getDisconnectCode() {
        return disconnectCode;
    }

    public String getDisconnectMessage() {
        return disconnectMessage;
    }

    public Vector getLog() {
        return log;
    }

    // events

    public void logMessage(String message, String type) {
        if (logLevel >= 2)
            log.add("[" + type + "] " + message);
    }

    public void logData(String data, String type) {
        if (logLevel >= 3)
            log.add("[" + type + "] " + data);
    }

    public void fireLog(int level, String message, String type) {
        if (level <= logLevel)
            log.add("[" + type + "] " + message);
    }

    public void fireStatus(String message) {
        log.add("[Status] " + message);
    }

    public void fireError(int level, String message) {
        log.add("[Error] " + message);
    }

    public void fireException(Exception e) {
        exception = e;
        log.add("[Exception] " + CompressionException.describe(e));
    }

    public void fireConnected(int state, String description) {
        log.add("[Connected] " + state + " " + description);
    }

    public void fireDisconnected(int code, String message) {
        disconnectCode = code;
        disconnectMessage = message;
        log.add("[Disconnected] " + code + " " + message);
    }

    /** The server's certificate; accepted unless flags[0] is set false. */
    public void fireServerAuthentication(byte[] certificate, String fingerprint, String issuer, String subject, boolean[] accept) {
        log.add("[ServerAuthentication] " + subject);
    }
}
