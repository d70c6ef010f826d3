package RenvaLin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Clears remote forwarded ports left behind by a session that died: each connection made to such
 * a port makes the server try to forward it to the dead session, so that the server notices the
 * session is gone and frees the port. The command is the number of probe connections made.
 */
class SessionCleaner {
    private int command = 1;
    private int timeoutSeconds = 5;
    private volatile boolean closed;

    public SessionCleaner(Object owner, Object lock) {
    }

    public void setCommand(int command) {
        this.command = Math.max(1, command);
    }

    public void setTimeoutSeconds(int seconds) {
        this.timeoutSeconds = seconds;
    }

    /** Makes the probe connections to host:port; returns how many were taken. */
    public int closeSessions(String host, int port) {
        int taken = 0;
        for (int i = 0; i < command && !closed; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(host, port), timeoutSeconds * 1000);
                s.setSoTimeout(timeoutSeconds * 1000);
                s.shutdownOutput();
                // wait until the server drops the connection it cannot forward
                s.getInputStream().read();
                taken++;
            } catch (IOException e) {
                break;
            }
        }
        return taken;
    }

    public void close() {
        closed = true;
    }
}
