package RenvaLin;

import java.io.OutputStream;

/** Writes zlib data (RFC 1950; OpenPGP compression algorithm 2, ZLIB) of what is written to it. */
class GzipOutputStream extends DeflateOutputStream {
    public GzipOutputStream(OutputStream out) {
        super(out, false);
    }
}
