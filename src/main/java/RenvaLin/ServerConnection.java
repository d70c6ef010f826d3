package RenvaLin;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One client connection of a ServerBase: its socket and id, served on a thread of its own by run().
 * Status: 0 closed, 1 connecting, 2 connected.
 */
abstract class ServerConnection {
    private static final AtomicLong IDS = new AtomicLong();
    protected final ServerBase server;
    protected final Socket socket;
    protected final String host;
    protected final String id;
    protected volatile int status = 1;
    protected int logLevel = 1;
    protected String logName = "";
    protected volatile long lastActivity = System.currentTimeMillis();
    private Thread thread;

    protected ServerConnection(ServerBase server, Socket socket, String host) {
        this.server = server;
        this.socket = socket;
        this.host = host;
        this.id = String.valueOf(IDS.incrementAndGet());
    }

    public String getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public int getRemotePort() {
        return socket.getPort();
    }

    public int getStatus() {
        return status;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setLogName(String logName) {
        this.logName = logName == null ? "" : logName;
    }

    /** Applies a "Name=Value" setting (see handleOption). */
    public String config(String setting) {
        return handleOption(new OptionSet(setting));
    }

    protected String handleOption(OptionSet option) {
        throw new ComponentException(202, "Unknown config setting \"" + option.getName() + "\".");
    }

    void start() {
        thread = new Thread(() -> {
            try {
                run();
            } finally {
                close();
                server.sessionEnded(this);
            }
        }, "ServerConnection-" + id);
        thread.setDaemon(true);
        thread.start();
    }

    /** Serves the connection until it ends. */
    protected abstract void run();

    /** Called about once a second with the seconds elapsed. */
    void processInterval(int interval) {
    }

    /** Closes the socket (run() then ends). */
    public void close() {
        status = 0;
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    /** Releases what the connection holds; called once it has ended. */
    public void cleanup() {
        close();
    }
}
