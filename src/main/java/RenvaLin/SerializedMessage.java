/*
 * Carries one int as a record. encode writes it as the body with record type 3 and lets RecordBase
 * frame it, and decode reads the body's first int back after the base decode.
 */
package RenvaLin;

class SerializedMessage extends RecordBase {
    private int value = 0;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public byte[] encode() {
        BitBuffer buffer = new BitBuffer();
        buffer.writeInt(this.value);
        setRecordType(3);
        setBody(buffer.toByteArray());
        return super.encode();
    }

    @Override
    public void decode(byte[] data) {
        super.decode(data);
        this.value = new BitBuffer(getBody()).readInt();
    }
}
