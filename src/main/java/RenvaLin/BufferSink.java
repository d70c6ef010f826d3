package RenvaLin;

import java.io.IOException;

/**
 * Receives the buffered output of a BufferedOutputWriter in chunks; an empty chunk marks the
 * end of the output.
 */
public interface BufferSink {
    void write(BufferList chunk) throws IOException;
}
