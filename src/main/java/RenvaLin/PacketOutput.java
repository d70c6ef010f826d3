package RenvaLin;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/** Where a session writes its framed packets: buffered until flush(); a write error is unchecked. */
class PacketOutput {
  private final OutputStream out;

  public PacketOutput(OutputStream out) {
    this.out = new BufferedOutputStream(out, 65536);
  }

  public void write(byte[] data, int offset, int length) {
    try {
      out.write(data, offset, length);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void flush() {
    try {
      out.flush();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void close() {
    try {
      out.close();
    } catch (IOException e) {
      // the peer is gone already
    }
  }
}
