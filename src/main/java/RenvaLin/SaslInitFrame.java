/*
 * Builds a LIST8 record tagged from code 65 whose three fields are filled by position: 0 with an
 * encoded name, 1 with encoded bytes, and 2 with an encoded string.
 */
package RenvaLin;

class SaslInitFrame extends BaseRecord {
    public SaslInitFrame() {
        this.setTag(toTag(65L));
        this.setFormatCode(LIST8);
    }

    public void writeString(String data) {
        this.setField(encodeName(data), 0);
    }

    public void writeBytes(byte[] data) {
        this.setField(encode(data), 1);
    }

    public void writeEncoded(String data) {
        this.setField(encodeString(data), 2);
    }
}
