package RenvaLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * Joins an SSH channel to a TCP socket: bytes read from the socket are sent on the channel (at
 * most MaxTransferRate bytes a second when one is set), data of the channel is written to the
 * socket. When the socket's input ends, EOF is sent on the channel; the channel's EOF ends the
 * socket's output.
 */
class ForwardingTunnel {
    private final ForwardingListener listener;
    private final Object lock;
    private final SshChannel channel;
    private final ConnectionHandler handler;
    private Socket socket;
    private OutputStream output;
    private volatile boolean running;
    private volatile boolean socketOpen;
    private volatile boolean inputDone;
    private volatile Exception error;
    private int connectionTimeout = 60;
    private boolean tcpNoDelay;
    private int chunkSize = 65536;
    private int sendBufferSize, receiveBufferSize;
    private int bufferSize = 256 * 1024;
    private String localHost = "";
    private Proxy proxy;
    private volatile long maxTransferRate;
    /** Close the channel when the socket is done (there is no polling owner). */
    boolean closeChannelWhenDone;

    public ForwardingTunnel(ForwardingListener listener, Object lock, SshChannel channel, ConnectionHandler handler) {
        this.listener = listener;
        this.lock = lock;
        this.channel = channel;
        this.handler = handler;
        channel.tunnel = this;
    }

    public SshChannel getChannel() {
        return channel;
    }

    public void setConnectionTimeout(int seconds) {
        connectionTimeout = seconds;
    }

    public void setTcpNoDelay(boolean noDelay) {
        tcpNoDelay = noDelay;
    }

    public void setChunkSize(int size) {
        chunkSize = Math.max(1, size);
    }

    public void setSendBufferSize(int size) {
        sendBufferSize = size;
    }

    public void setReceiveBufferSize(int size) {
        receiveBufferSize = size;
    }

    /** The most channel data held waiting for the peer's window before reading the socket pauses. */
    public void setBufferSize(int size) {
        bufferSize = Math.max(chunkSize, size);
    }

    public void setLocalHost(String host) {
        localHost = host == null ? "" : host;
    }

    public void setProxySettings(Proxy proxy) {
        this.proxy = proxy;
    }

    public long getMaxTransferRate() {
        return maxTransferRate;
    }

    /** Bytes a second sent from the socket to the channel (0: no limit). */
    public void setMaxTransferRate(long rate) {
        maxTransferRate = Math.max(0, rate);
    }

    /** Connects the socket to host:port. */
    public void connect(String host, int port) {
        Socket s = proxy != null ? new Socket(proxy) : new Socket();
        try {
            if (localHost.length() > 0)
                s.bind(new InetSocketAddress(localHost, 0));
            s.connect(new InetSocketAddress(host, port), connectionTimeout * 1000);
            attach(s);
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException closed) {
                // closed
            }
            throw new CompressionException(e, 1101, "Cannot connect to " + host + ":" + port + ": " + e.getMessage());
        }
    }

    /** Uses a socket that is connected already. */
    public void attach(Socket s) throws IOException {
        s.setTcpNoDelay(tcpNoDelay);
        if (sendBufferSize > 0)
            s.setSendBufferSize(sendBufferSize);
        if (receiveBufferSize > 0)
            s.setReceiveBufferSize(receiveBufferSize);
        socket = s;
        output = s.getOutputStream();
        socketOpen = true;
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts carrying data from the socket to the channel; false stops it and closes the socket. */
    public void setRunning(boolean run) {
        if (run && !running && socketOpen) {
            running = true;
            Thread t = new Thread(this::pump, "ForwardingTunnel-" + channel.getId());
            t.setDaemon(true);
            t.start();
        } else if (!run && running) {
            running = false;
            close();
        }
    }

    private void pump() {
        byte[] buf = new byte[chunkSize];
        long start = System.currentTimeMillis(), sent = 0;
        try {
            InputStream in = socket.getInputStream();
            while (running) {
                int n = in.read(buf);
                if (n < 0)
                    break;
                channel.waitForWindow(bufferSize);
                if (channel.isClosed())
                    break;
                byte[] chunk = new byte[n];
                System.arraycopy(buf, 0, chunk, 0, n);
                channel.send(chunk);
                sent += n;
                long rate = maxTransferRate;
                if (rate > 0) {
                    long due = start + sent * 1000 / rate - System.currentTimeMillis();
                    if (due > 0)
                        Thread.sleep(due);
                }
            }
            if (running && !channel.isClosed())
                handler.sendEof(channel);
        } catch (Exception e) {
            if (running)
                error = e;
        } finally {
            inputDone = true;
            // half-closed: the other direction goes on until the channel's EOF
            if (closeChannelWhenDone && (error != null || !running || channel.remoteEof)) {
                close();
                handler.closeChannel(channel);
            }
        }
    }

    /** Writes channel data to the socket. */
    public void write(byte[] data) {
        if (!socketOpen)
            return;
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            error = e;
            close();
        }
    }

    /** The channel's data has ended: ends the socket's output. */
    public void setEof(boolean eof) {
        if (eof && socketOpen) {
            try {
                socket.shutdownOutput();
            } catch (IOException e) {
                close();
            }
            if (inputDone && closeChannelWhenDone) {
                close();
                handler.closeChannel(channel);
            }
        }
    }

    /** Throws the error the tunnel ran into, if any. */
    public void poll() throws Exception {
        Exception e = error;
        if (e != null) {
            error = null;
            throw e;
        }
        if (inputDone && socketOpen)
            running = false;
    }

    /** Channel data is still waiting to go out. */
    public boolean isBusy() {
        return channel.getPendingCount() > 0 && !channel.isClosed();
    }

    public boolean isSocketOpen() {
        return socketOpen;
    }

    public boolean canClose() {
        return !isBusy();
    }

    /** The socket is done, so its channel should be closed. */
    public boolean shouldCloseChannel() {
        return !socketOpen || inputDone;
    }

    public void close() {
        synchronized (lock) {
            if (!socketOpen)
                return;
            socketOpen = false;
        }
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            // closed
        }
        if (listener != null)
            listener.onStatus("TunnelClosed", 0, "Tunnel of channel " + channel.getId() + " closed.");
    }
}
