package RenvaLin;

/**
 * A channel of a forwarded connection (forwarded-tcpip or direct-tcpip): the address the
 * connection came to, the originator's address, and the host and port it is passed on to.
 */
class ForwardedChannel extends SshChannel {
    private String connectedHost = "";
    private int connectedPort;
    private String originatorHost = "";
    private int originatorPort;
    private String forwardHost = "";
    private int forwardPort;

    public ForwardedChannel(ConnectionHandler owner, String type, String id) {
        super(owner, type, id);
    }

    public String getConnectedHost() {
        return connectedHost;
    }

    public void setConnectedHost(String host) {
        connectedHost = host == null ? "" : host;
    }

    public int getConnectedPort() {
        return connectedPort;
    }

    public void setConnectedPort(int port) {
        connectedPort = port;
    }

    public String getOriginatorHost() {
        return originatorHost;
    }

    public void setOriginatorHost(String host) {
        originatorHost = host == null ? "" : host;
    }

    public int getOriginatorPort() {
        return originatorPort;
    }

    public void setOriginatorPort(int port) {
        originatorPort = port;
    }

    public String getForwardHost() {
        return forwardHost;
    }

    public void setForwardHost(String host) {
        forwardHost = host == null ? "" : host;
    }

    public int getForwardPort() {
        return forwardPort;
    }

    public void setForwardPort(int port) {
        forwardPort = port;
    }
}
