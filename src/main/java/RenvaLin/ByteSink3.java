/*
 * Declares a sink for byte writes, error reports, segment start and end markers, a name, and flush
 * and close calls.
 */
package RenvaLin;

public interface ByteSink3 {

  void write(byte[] sourceMapping, int data, int length);

  void onError(int code, String msg);

  void beginSegment(byte[] data, String msg, String type, String role, boolean[] selectedRows);

  void flush();

  void writeRaw(byte[] data, int off, int count);

  void close();

  void endSegment(byte[] data, String msg, String type, String role, boolean[] selectedRows);

  void setName(String desName);

}
