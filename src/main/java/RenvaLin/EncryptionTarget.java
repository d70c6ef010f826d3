package RenvaLin;

import java.io.ByteArrayOutputStream;

/** Where an OpenPGP operation writes its output: binary packets or armored text. */
class EncryptionTarget {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private String info = "";

    public void write(byte[] b) {
        out.write(b, 0, b.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void clear() {
        out.reset();
    }

    /** A note the operation leaves (the id of the key that made a verified signature). */
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info == null ? "" : info;
    }
}
