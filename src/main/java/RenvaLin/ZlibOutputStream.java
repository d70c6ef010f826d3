package RenvaLin;

import java.io.OutputStream;

/** Writes zlib data (RFC 1950; OpenPGP compression algorithm 2, ZLIB) of what is written to it. */
class ZlibOutputStream extends DeflateOutputStream {
    public ZlibOutputStream(OutputStream out) {
        super(out, false);
    }
}
