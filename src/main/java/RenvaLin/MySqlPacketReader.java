package RenvaLin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the packets a MySQL client sends: a 3-byte length and a sequence id, then the payload (a
 * payload of 16 MB or more continues in the next packets). The session's sequence counter follows
 * the id read, so that the answer goes out with the next one.
 */
class MySqlPacketReader {
  private final InputStream in;
  private final AbstractSequencedSource session;

  public MySqlPacketReader(InputStream in, AbstractSequencedSource session) {
    this.in = in;
    this.session = session;
  }

  /** The payload of the next packet; null when the client closed the connection before one. */
  public byte[] readPacket() throws IOException {
    PacketWriter payload = new PacketWriter();
    byte[] header = new byte[4];
    while (true) {
      if (!readFully(header, payload.length() == 0)) {
        return null;
      }
      int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16;
      session.setCounter(header[3]);
      if (length > session.getLimit()) {
        throw new IOException("The packet of " + length + " bytes is larger than the " + session.getLimit() + " allowed.");
      }
      byte[] body = new byte[length];
      readFully(body, false);
      payload.writeBytes(body);
      if (length < 0xFFFFFF) {
        return payload.toByteArray();
      }
    }
  }

  private boolean readFully(byte[] b, boolean endAllowed) throws IOException {
    int n = 0;
    while (n < b.length) {
      int r = in.read(b, n, b.length - n);
      if (r < 0) {
        if (n == 0 && endAllowed) {
          return false;
        }
        throw new EOFException("The client closed the connection within a packet.");
      }
      n += r;
    }
    return true;
  }
}
