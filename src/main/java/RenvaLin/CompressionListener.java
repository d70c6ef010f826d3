package RenvaLin;

/**
 * Receives the messages of a compression component: its errors and, when the component is set to
 * write to progress events, the data it extracts.
 */
public interface CompressionListener {
    void onError(int code, String description);

    void onProgressData(String entry, byte[] data, int offset, int length);
}
