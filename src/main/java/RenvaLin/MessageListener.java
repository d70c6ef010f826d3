/*
 * Callback contract for coded messages, raw byte data and detailed error reports.
 */
package RenvaLin;

public interface MessageListener {
   void onMessage(int code, String message);

   void onData(byte[] data);

   void onError(int code, String message, int severity, String source, String state, String detail, int line);
}
