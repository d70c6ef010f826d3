package RenvaLin;

import java.io.ByteArrayOutputStream;

/** Bytes of key material being derived: appended to, cut to the key size, wiped. */
class KeyBuffer {
    private byte[] data = new byte[0];

    public void append(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, data.length);
        out.write(b, 0, b.length);
        ByteArrays.wipe(data);
        data = out.toByteArray();
    }

    /** Sets the buffer to the first count bytes of b. */
    public void set(byte[] b, int count) {
        ByteArrays.wipe(data);
        data = ByteArrays.copyRange(b, 0, Math.min(count, b.length));
    }

    /** Sets the buffer to a copy of the bytes of another. */
    public void copyFrom(KeyBuffer other) {
        ByteArrays.wipe(data);
        data = other.data.clone();
    }

    public byte[] getBytes() {
        return data.clone();
    }

    public int length() {
        return data.length;
    }

    public void clear() {
        ByteArrays.wipe(data);
        data = new byte[0];
    }
}
