package RenvaLin;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A workbook given as a stream object (ConnectionType CUSTOM_STREAM): an InputStream set
 * as the value of a connection property instead of a URI.
 */
public class RemoteFile {
  private final InputStream stream;

  public RemoteFile(InputStream stream, int bufferSize) {
    this.stream = new BufferedInputStream(stream, Math.max(bufferSize, 8192));
  }

  public InputStream getInputStream() {
    return stream;
  }
}
