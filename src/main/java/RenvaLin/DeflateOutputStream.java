package RenvaLin;

import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/** Writes raw DEFLATE data (RFC 1951; OpenPGP compression algorithm 1, ZIP) of what is written to it. */
class DeflateOutputStream extends DeflaterOutputStream {
    public DeflateOutputStream(OutputStream out) {
        this(out, true);
    }

    protected DeflateOutputStream(OutputStream out, boolean raw) {
        super(out, new Deflater(Deflater.DEFAULT_COMPRESSION, raw), 65536);
    }

    /** The compression level, 0 (none) to 9 (best). */
    public void setLevel(int level) {
        def.setLevel(Math.max(0, Math.min(9, level)));
    }

    @Override
    public void close() throws java.io.IOException {
        super.close();
        def.end();
    }
}
