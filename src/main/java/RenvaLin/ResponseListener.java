package RenvaLin;

/** Receives the events of an HTTP exchange read by ResponseParser. */
public interface ResponseListener {
  void onResponseLine(String responseLine, int statusCode, String result);
  void onStatus(int statusId, String message);
  void onWarning(int errorCode, String message);
  void onProgress(int id);
  void onInfo(int infoId, String message);
  void onHeader(String name, String value);
  void onEvent(int eventId, String type, String text);
  void onFlags(String name, boolean[] flags);
  void onRecord(String s0, String s1, String s2, String s3, String s4, boolean opt);
  void onMessage(String text, int offset, String name);
  /** Body bytes have type 1. */
  void onData(int type, long id, int offset, byte[] data);
  void onCount(int count);
  void onName(String name);
  void onBlock(byte[] buff, String oid, String type, String name, boolean[] flags);
  void onChars(char[] chars, int startIndex, int length) throws Exception;
}
