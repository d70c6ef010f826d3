package RenvaLin;

class SerializedMessage extends PacketMessage {
    private int value = 0;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public byte[] toBytes() {
        BitBuffer buffer = new BitBuffer();
        buffer.writeInt(this.value);
        setType(3);
        setPayload(buffer.toByteArray());
        return super.toBytes();
    }

    @Override
    public void fromBytes(byte[] data) {
        super.fromBytes(data);
        this.value = new BitBuffer(getPayload()).readInt();
    }
}
