package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** Builds a byte string from text, encoded in the encoding set (UTF-8 by default), and raw bytes. */
public class ByteStringBuilder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Charset charset = Charset.forName("UTF-8");

    /** The encoding of appended text; Java names such as "UTF8" are accepted. */
    public void setEncoding(String encoding) {
        charset = Charset.forName(encoding);
    }

    public void append(String text) {
        byte[] b = text.getBytes(charset);
        out.write(b, 0, b.length);
    }

    public void appendBytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    public int length() {
        return out.size();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public String toString() {
        return new String(out.toByteArray(), charset);
    }
}
