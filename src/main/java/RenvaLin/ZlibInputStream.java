package RenvaLin;

import java.io.InputStream;

/** Reads the data of zlib input (RFC 1950; OpenPGP compression algorithm 2, ZLIB). */
class ZlibInputStream extends CrcCheckingInputStream {
    public ZlibInputStream(InputStream in) {
        super(in, new StreamDecoder(false), 4096);
    }
}
