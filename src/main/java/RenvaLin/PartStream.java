package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A stream over the bytes of a binary part of the package (printer settings and the like).
 */
public class PartStream {
    private byte[] data;
    private String path = "";
    private ByteArrayInputStream stream = null;

    public PartStream(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void open() {
        stream = new ByteArrayInputStream(data);
    }

    /** The bytes from the current position to the end of the part. */
    public byte[] read() {
        if (stream == null)
            throw new ExcelException(550, "The part " + path + " is not open.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = stream.read(buf, 0, buf.length)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    public void close() {
        stream = null;
    }
}
