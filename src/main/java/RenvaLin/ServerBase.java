package RenvaLin;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * A TCP server component: listens on LocalHost:LocalPort (loopback by default), asks the
 * component whether to take each connection (notifyConnected), makes a ServerConnection for it
 * (createSession) and serves it on its own thread; about once a second processInterval runs.
 * Settings are read and written as "Name=Value" texts with config().
 */
class ServerBase {
    protected final Object component;
    protected final Object owner;
    protected final DefaultsBase defaults;
    /** The connections by id. */
    protected Hashtable connections = new Hashtable();
    protected String defaultKerberosSpn = "";
    private String localHost = "127.0.0.1";
    private int localPort = 0;
    private int defaultTimeout = 60;
    private boolean keepAlive = true;
    private int logLevel = 1;
    private String logName = "";
    private PrintStream logStream;
    private String kerberosSpn = "";
    private volatile ServerSocket serverSocket;
    private Thread acceptThread, timerThread;

    protected ServerBase(Object component, Object owner) {
        this.component = component;
        this.owner = owner;
        this.defaults = DefaultsBase.forComponent(this);
    }

    public void resetComponent() {
        setListening(false);
        localHost = "127.0.0.1";
        localPort = 0;
        defaultTimeout = 60;
        keepAlive = true;
    }

    // ---- settings

    public String getLocalHost() {
        return localHost;
    }

    public void setLocalHost(String localHost) {
        this.localHost = localHost == null ? "" : localHost;
    }

    /** The port listened on (the one chosen when 0 was asked for). */
    public int getLocalPort() {
        ServerSocket s = serverSocket;
        return s != null ? s.getLocalPort() : localPort;
    }

    public void setLocalPort(int localPort) {
        if (localPort < 0 || localPort > 65535)
            throw new ComponentException(202, "Invalid port " + localPort + ".");
        this.localPort = localPort;
    }

    public int getDefaultTimeout() {
        return defaultTimeout;
    }

    /** Seconds a connection may take to get through its handshake (0 for no limit). */
    public void setDefaultTimeout(int timeout) {
        this.defaultTimeout = timeout;
    }

    /** TCP keep-alive on the connections taken. */
    public void setKeepAlive(boolean flag) {
        this.keepAlive = flag;
    }

    public boolean getKeepAlive() {
        return keepAlive;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName == null ? "" : logName;
    }

    /** Where log lines go (null: nowhere). */
    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
    }

    public String getKerberosSpn() {
        return kerberosSpn;
    }

    /** Applies a "Name=Value" setting, or gives the value of "Name". */
    public String config(String setting) {
        return handleOption(new OptionSet(setting));
    }

    protected String handleOption(OptionSet option) {
        if (option.is("LocalHost")) {
            if (option.isQuery())
                return localHost;
            setLocalHost(option.getValue());
        } else if (option.is("LocalPort")) {
            if (option.isQuery())
                return "" + getLocalPort();
            setLocalPort(option.getInt());
        } else if (option.is("DefaultTimeout")) {
            if (option.isQuery())
                return "" + defaultTimeout;
            setDefaultTimeout(option.getInt());
        } else if (option.is("KeepAlive")) {
            if (option.isQuery())
                return "" + keepAlive;
            keepAlive = option.getBoolean();
        } else if (option.is("Backlog")) {
            if (option.isQuery())
                return "" + defaults.getBacklog();
            defaults.setBacklog(option.getInt());
        } else if (option.is("LogName")) {
            if (option.isQuery())
                return logName;
            setLogName(option.getValue());
        } else if (option.is("ConnectionCount") && option.isQuery()) {
            return "" + connections.size();
        } else {
            throw new ComponentException(202, "Unknown config setting \"" + option.getName() + "\".");
        }
        return "";
    }

    // ---- listening

    public boolean isListening() {
        return serverSocket != null;
    }

    public void setListening(boolean value) {
        if (value == isListening())
            return;
        if (!value) {
            ServerSocket s = serverSocket;
            serverSocket = null;
            try {
                s.close();
            } catch (IOException e) {
                // closed
            }
            return;
        }
        try {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            InetAddress addr = localHost.length() == 0 ? null : InetAddress.getByName(localHost);
            s.bind(new InetSocketAddress(addr, localPort), defaults.getBacklog());
            serverSocket = s;
        } catch (IOException e) {
            throw new ComponentException(1100, "Cannot listen on " + localHost + ":" + localPort + ": " + e.getMessage());
        }
        final ServerSocket listening = serverSocket;
        acceptThread = new Thread(() -> acceptLoop(listening), "ServerBase-accept-" + listening.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
        timerThread = new Thread(() -> timerLoop(listening), "ServerBase-timer-" + listening.getLocalPort());
        timerThread.setDaemon(true);
        timerThread.start();
    }

    private void acceptLoop(ServerSocket listening) {
        while (serverSocket == listening) {
            Socket socket;
            try {
                socket = listening.accept();
            } catch (IOException e) {
                if (serverSocket != listening || listening.isClosed())
                    break;
                log(null, 1, "Accept failed: " + CompressionException.messageOf(e));
                continue;
            }
            try {
                boolean[] accept = { true };
                String address = socket.getInetAddress().getHostAddress();
                notifyConnected(address, socket.getPort(), accept);
                if (!accept[0]) {
                    socket.close();
                    continue;
                }
                socket.setKeepAlive(keepAlive);
                socket.setTcpNoDelay(true);
                if (defaultTimeout > 0)
                    socket.setSoTimeout(defaultTimeout * 1000);
                ServerConnection c = createSession(socket, address);
                connections.put(c.getId(), c);
                c.start();
            } catch (Exception e) {
                log(null, 1, "Connection refused: " + CompressionException.messageOf(e));
                try {
                    socket.close();
                } catch (IOException e2) {
                    // closed
                }
            }
        }
    }

    private void timerLoop(ServerSocket listening) {
        while (serverSocket == listening) {
            try {
                Thread.sleep(1000);
                processInterval(1);
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                log(null, 1, "Interval processing failed: " + CompressionException.messageOf(e));
            }
        }
    }

    /** Stops listening and closes every connection. */
    public void shutdown() {
        setListening(false);
        for (SafeIterator i = CollectionUtil.keys(connections); i.hasNext();)
            disconnect((String) i.next());
    }

    public void disconnect(String connectionId) {
        ServerConnection c = getConnection(connectionId);
        if (c != null)
            c.close();
    }

    public ServerConnection getConnection(String connectionId) {
        return (ServerConnection) CollectionUtil.get(connections, connectionId);
    }

    void sessionEnded(ServerConnection c) {
        connections.remove(c.getId());
        disposeSession(c);
    }

    /** Runs about once a second. */
    void processInterval(int interval) {
    }

    protected void log(String connectionId, int level, String message) {
        PrintStream s = logStream;
        if (s != null && level <= logLevel)
            s.println((logName.length() > 0 ? logName + " " : "") + (connectionId == null ? "" : "[" + connectionId + "] ") + message);
    }

    // ---- hooks

    protected ServerConnection createSession(Socket socket, String host) {
        throw new ComponentException(1000, "This server makes no sessions.");
    }

    protected void disposeSession(Object connection) {
    }

    /** A connection from address:port arrives; set accept[0] false to refuse it. */
    protected void notifyConnected(String address, int port, boolean[] accept) {
    }

    protected void notifyCertificateSelection(String connectionId, int type, String description) {
    }

    protected void notifyDisconnected(String connectionId, int code, String description) {
    }
}
