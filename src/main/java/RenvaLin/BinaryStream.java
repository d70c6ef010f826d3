package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Binary data of a known length read from a stream (a BLOB value): its length first, its bytes once. */
class BinaryStream {
  private final InputStream in;
  private final long length;

  public BinaryStream(byte[] data) {
    this(new ByteArrayInputStream(data), data.length);
  }

  public BinaryStream(InputStream in, long length) {
    this.in = in;
    this.length = length;
  }

  public long length() {
    return length;
  }

  public InputStream getInputStream() {
    return in;
  }

  /** The length() bytes of the stream; a stream that ends before them is an error. */
  public byte[] readAll() throws IOException {
    if (length > Integer.MAX_VALUE - 8) {
      throw new IOException(Messages.format("The value of {0} bytes is too long to encode.", Long.valueOf(length)));
    }
    byte[] data = in.readNBytes((int) length);
    if (data.length < length) {
      throw new IOException(Messages.format("The stream ended after {0} of {1} bytes.", Integer.valueOf(data.length),
          Long.valueOf(length)));
    }
    return data;
  }
}
