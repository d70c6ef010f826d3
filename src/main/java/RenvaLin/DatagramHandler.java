package RenvaLin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

/**
 * A UDP server: binds LocalHost/LocalPort, receives datagrams on its own thread and hands each to
 * onPacket with the sender's address; dispatch sends a datagram to RemoteHost/RemotePort. Settings
 * (config): LocalHost, LocalPort, RemoteHost, RemotePort, ValidateAddress (a QUIC server answers a
 * client's first Initial with a Retry). log lines are kept (getLog) and reported to report().
 */
public class DatagramHandler extends BaseWriter {
    protected final Object lock = new Object();
    private String localHost = "127.0.0.1";
    private int localPort = 0;
    private String remoteHost = "";
    private int remotePort = 0;
    private boolean validateAddress = false;
    private final byte[] tokenKey = KeyUtil.randomBytes(32);
    private DatagramSocket socket;
    private Thread thread;
    private final Vector log = new Vector();

    public DatagramHandler() {
        super(null);
    }

    @Override
    protected String config(OptionSet option) throws CompressionException {
        if (option.is("LocalHost")) {
            if (option.isQuery())
                return localHost;
            localHost = option.getValue();
            return "";
        }
        if (option.is("LocalPort")) {
            if (option.isQuery())
                return "" + getLocalPort();
            localPort = option.getInt();
            return "";
        }
        if (option.is("RemoteHost")) {
            if (option.isQuery())
                return remoteHost;
            setRemoteHost(option.getValue());
            return "";
        }
        if (option.is("RemotePort")) {
            if (option.isQuery())
                return "" + remotePort;
            setRemotePort(option.getInt());
            return "";
        }
        if (option.is("ValidateAddress")) {
            if (option.isQuery())
                return "" + validateAddress;
            validateAddress = option.getBoolean();
            return "";
        }
        return super.config(option);
    }

    public boolean isValidateAddress() {
        return validateAddress;
    }

    /** The key of the address validation tokens this server gives out. */
    byte[] getTokenKey() {
        return tokenKey;
    }

    public void setRemoteHost(String host) {
        this.remoteHost = host;
    }

    public void setRemotePort(int port) {
        this.remotePort = port;
    }

    /** The port bound (the one chosen by the system when LocalPort is 0). */
    public int getLocalPort() {
        return socket != null ? socket.getLocalPort() : localPort;
    }

    public boolean isListening() {
        return socket != null && !socket.isClosed();
    }

    /** Binds the socket and starts receiving. */
    public void start() throws CompressionException {
        if (isListening())
            return;
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(localHost), localPort));
        } catch (IOException e) {
            throw new CompressionException(e, 1040, "Cannot bind UDP " + localHost + ":" + localPort + ": " + CompressionException.describe(e));
        }
        final DatagramSocket s = socket;
        thread = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[65527];
                while (!s.isClosed()) {
                    DatagramPacket dp = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(dp);
                    } catch (IOException e) {
                        break;
                    }
                    byte[] data = new byte[dp.getLength()];
                    System.arraycopy(buf, 0, data, 0, data.length);
                    try {
                        onPacket(data, dp.getAddress().getHostAddress(), dp.getPort());
                    } catch (RuntimeException e) {
                        log(1041, "Datagram from " + dp.getAddress().getHostAddress() + ":" + dp.getPort() + " failed: " + CompressionException.describe(e));
                    }
                }
            }
        }, "DatagramHandler-" + s.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        if (socket != null)
            socket.close();
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A datagram arrived; subclasses handle it. */
    public void onPacket(byte[] data, String socketIP, int socketPort) {
    }

    /** Sends a datagram to RemoteHost:RemotePort. */
    public void dispatch(byte[] data) {
        if (socket == null)
            throw new CompressionException(1042, "The datagram handler is not started.");
        try {
            socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(remoteHost, remotePort)));
        } catch (IOException e) {
            throw new CompressionException(e, 1043, "Cannot send to " + remoteHost + ":" + remotePort + ": " + CompressionException.describe(e));
        }
    }

    public void log(int code, String message) {
        synchronized (log) {
            log.add(code + ": " + message);
        }
        report(code, message);
    }

    public Vector getLog() {
        synchronized (log) {
            return new Vector(log);
        }
    }
}
