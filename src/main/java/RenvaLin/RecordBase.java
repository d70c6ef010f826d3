package RenvaLin;

/**
 * A framed record: a type byte, a flags byte, the length of the body in 4 bytes (big-endian),
 * then the body. Subclasses put their fields in the body before encode and read them from it
 * after decode.
 */
class RecordBase {
    static final int HEADER_SIZE = 6;
    private int recordType;
    private int flags;
    private int length;
    private byte[] body = new byte[0];

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The length of the body. */
    public int getLength() {
        return length;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body == null ? new byte[0] : body;
        this.length = this.body.length;
    }

    public byte[] encode() {
        BitBuffer b = new BitBuffer();
        b.writeByte(recordType);
        b.writeByte(flags);
        b.writeInt(body.length);
        b.write(body);
        return b.toByteArray();
    }

    /** Reads the header and body at the start of bytes. */
    public void decode(byte[] bytes) {
        BitBuffer b = new BitBuffer(bytes);
        recordType = b.readByte() & 0xFF;
        flags = b.readByte() & 0xFF;
        length = b.readInt();
        if (length < 0 || length > b.remaining())
            throw new CompressionException(1014, "Record of type " + recordType + " declares " + length + " body bytes; " + b.remaining() + " are there.");
        body = b.readBytes(length);
    }

    /** The size of the record at offset in data, header included; -1 when its header is incomplete. */
    static int sizeAt(byte[] data, int offset, int end) {
        if (end - offset < HEADER_SIZE)
            return -1;
        return HEADER_SIZE + StringUtil2.readInt(data, offset + 2, 4);
    }
}
