package RenvaLin;

/**
 * Receives blocks of data as they are produced.
 */
public interface DataListener {
    void onData(byte[] data, int offset, int length);
}
