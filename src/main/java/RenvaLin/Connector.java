package RenvaLin;

import java.net.Socket;

/**
 * Secures (or otherwise takes over) a connected socket for a client: connect returns the socket
 * to talk through, close ends it. TlsSocketBase is the TLS one.
 */
interface Connector {
    Socket connect(Socket socket, String host) throws CompressionException;

    void close();
}
