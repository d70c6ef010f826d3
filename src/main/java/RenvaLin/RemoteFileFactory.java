package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** Finds a stream given as the value of a connection property. */
public class RemoteFileFactory {

  /**
   * A RemoteFile for a stream value (InputStream, byte[], or a RemoteFile), or null when the
   * value is no stream. Text values are property settings and not streams, unless asked for.
   */
  public static RemoteFile fromValue(Object value, boolean textAsStream, int bufferSize) {
    if (value instanceof RemoteFile) {
      return (RemoteFile) value;
    } else if (value instanceof InputStream) {
      return new RemoteFile((InputStream) value, bufferSize);
    } else if (value instanceof byte[]) {
      return new RemoteFile(new ByteArrayInputStream((byte[]) value), bufferSize);
    } else if (textAsStream && value instanceof String) {
      return new RemoteFile(new ByteArrayInputStream(StringUtil.toBytes((String) value)), bufferSize);
    }
    return null;
  }
}
