package RenvaLin;

class TypedValueEncoder extends BaseRecord {
    public TypedValueEncoder() {
        this.setTag(tagOf(65L));
        this.setFlags(192);
    }

    public void writeString(String data) {
        this.addField(encodeText(data), 0);
    }

    public void writeBytes(byte[] data) {
        this.addField(encode(data), 1);
    }

    public void writeEncoded(String data) {
        this.addField(encodeString(data), 2);
    }
}
