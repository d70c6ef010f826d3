package RenvaLin;

/**
 * The data an OpenPGP signature covers; in text mode (signature type 1) its line ends are hashed as
 * CRLF.
 */
class SignatureInput {
    private final byte[] data;
    private final boolean textMode;

    public SignatureInput(byte[] data, boolean textMode) {
        this.data = data == null ? new byte[0] : data;
        this.textMode = textMode;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isTextMode() {
        return textMode;
    }

    /** The bytes hashed: the data, with CRLF line ends in text mode. */
    public byte[] getHashedData() {
        if (!textMode)
            return data;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '\n' && (i == 0 || data[i - 1] != '\r'))
                out.write('\r');
            out.write(data[i]);
            if (data[i] == '\r' && (i + 1 == data.length || data[i + 1] != '\n'))
                out.write('\n');
        }
        return out.toByteArray();
    }
}
