package RenvaLin;

import java.io.IOException;

/**
 * Receives a copy of the bytes written to a stream (LoggingOutputStream), with the tag that
 * names the stream.
 */
public interface OutputListener {
  void write(String tag, byte[] data, int offset, int length) throws IOException;
}
