package RenvaLin;

/**
 * Receives the blocks of data that a ByteSink passes on.
 */
public interface ByteHandler {
    void onData(byte[] data, int offset, int length);
}
