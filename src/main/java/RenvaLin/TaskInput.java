package RenvaLin;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input port of a StreamTask: a stream and the length of the data it stands for (the unpacked
 * size where the coder needs it), -1 when unknown.
 */
class TaskInput {
    private final InputStream stream;
    private final long length;

    public TaskInput(InputStream stream) {
        this(stream, -1);
    }

    public TaskInput(InputStream stream, long length) {
        this.stream = stream;
        this.length = length;
    }

    public InputStream getInputStream() {
        return stream;
    }

    public long getLength() {
        return length;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }
}
