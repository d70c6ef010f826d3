/*
 * Listener contract for transfer events: codes and messages, flagged results, name/value entries,
 * progress, per-file details, data and chunk delivery, and close. None of the methods has a
 * default, so an implementation must provide each one.
 */
package RenvaLin;

/**
 * Receives transfer events.
 */
public interface TransferListener2 {
    void onCode(int code);
    void onCodeMessage(int code, String message);
    void onFlagged(int code, int index, boolean[] flags);
    void onEntry(String name, String value);
    void onLabeledEntry(int code, String op, String value);
    void onProgress(int current, long numerator, long denominator, int code);
    void onFileInfo(String remoteFile, String localFile, String localHashHex,
                    int hashAlg, String sourceHashHex, String cryptoSignature,
                    long remoteFileSize, String modifiedIso, String md5,
                    String hashFromSource, boolean isDirReported,
                    String errorMessage);
    void onData(byte[] destBuffer, String sourceBuffer, String cookie, String direction, boolean[] flags);
    void onMessage(String value);
    void onClose(int direction);
    void onChunk(int destBufferSize, long offset, int length, byte[] data);
}
