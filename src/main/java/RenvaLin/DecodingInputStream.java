package RenvaLin;

import java.io.InputStream;

/**
 * Reads the data decompressed from raw DEFLATE input (the Deflate coder of archives).
 */
class DecodingInputStream extends CrcCheckingInputStream {
    public DecodingInputStream(InputStream in) {
        super(in);
        setCloseSource(true);
    }
}
