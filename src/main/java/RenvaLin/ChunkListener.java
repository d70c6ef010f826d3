/*
 * Extends StreamListener with callbacks for incoming and outgoing byte ranges, start and end,
 * errors and segments.
 */
package RenvaLin;

public interface ChunkListener extends StreamListener {

  void onDataIn(byte[] data, int offset, int length);

  void onDataOut(byte[] data, int offset, int length);

  void onStart();

  void onEnd();

  void onError(int code, String message);

  void onSegment(byte[] data, String msg, String type, String role, boolean[] selectedRows);
}
