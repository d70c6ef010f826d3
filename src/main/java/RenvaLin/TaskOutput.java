package RenvaLin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output port of a StreamTask: a stream, or a file that open() creates.
 */
class TaskOutput {
    private OutputStream stream;
    private final String path;

    public TaskOutput(OutputStream stream) {
        this.stream = stream;
        this.path = null;
    }

    /** An output written to the file at path, created by open(). */
    public TaskOutput(String path) {
        this.path = path;
    }

    /** Makes the output ready to be written: creates its file when it has one. */
    public void open() throws CompressionException {
        if (stream != null || path == null)
            return;
        try {
            stream = new FileOutputStream(path);
        } catch (IOException e) {
            throw new CompressionException(3, "Cannot create file \"" + path + "\".");
        }
    }

    public OutputStream getOutputStream() throws CompressionException {
        open();
        return stream;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        getOutputStream().write(b, off, len);
    }
}
