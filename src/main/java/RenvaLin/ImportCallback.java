/*
 * Receives imported text records, binary data with its table and column, and errors carrying a
 * source.
 */
package RenvaLin;

public interface ImportCallback {
   void onRecord(String table, String column, String type, String value, String format, String source, String target, boolean last);

   void onBinary(byte[] data, String table, String column, String type, boolean[] flags);

   void onError(int code, String message, String source);
}
