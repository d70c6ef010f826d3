/*
 * Callback set through which the client adapter forwards attributes, text, binary and array
 * records, chunks, progress, status, warnings, info and errors to its owner; it also extends
 * PropertyWriter.
 */
package RenvaLin;

public interface As4Listener extends PropertyWriter {
   void onAttribute(String name, String value);

   void onBinaryRecord(String name, String type, String id, byte[] data);

   void onRecord(String name, String type, String id, String value);

   void onError(int code, String message);

   void onWarning(int code, String message);

   void onProgress(int percent);

   void onInfo(int code, String message);

   void onTextAttribute(String name, String value);

   void onFieldDetail(String name, String type, String value, String format, String description, boolean required);

   void onStatus(int status);

   void onChunk(int index, long offset, int length, byte[] data);

   void onArrayRecord(String name, String[] values, String type, boolean[] flags);
}
