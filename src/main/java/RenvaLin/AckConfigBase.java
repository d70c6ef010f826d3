package RenvaLin;

/**
 * A typed record: a type code, the width in bytes of its length field (1 or 4), a critical flag
 * and its data bytes, with the kind of the preset that made it. Encoded as the type (bit 7 set
 * when critical), the length of the data in width bytes (big-endian), then the data. Presets
 * (DefaultAckConfig, ErrorRecord, HexDumpRecord...) fix type, width and kind in their constructors.
 */
class AckConfigBase {
    protected int type;
    protected int width = 4;
    protected boolean critical;
    /** The kind of record the preset makes. */
    protected int kind;
    protected byte[] data = new byte[0];
    /** The text toString builds. */
    protected StringHolder text = new StringHolder();

    public void configure(int type, int width) {
        configure(type, width, false);
    }

    public void configure(int type, int width, boolean critical) {
        if (type < 0 || type > 127)
            throw new CompressionException(202, "Invalid record type " + type + ".");
        if (width != 1 && width != 2 && width != 4)
            throw new CompressionException(202, "Invalid length width " + width + ".");
        this.type = type;
        this.width = width;
        this.critical = critical;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isCritical() {
        return critical;
    }

    public int getKind() {
        return kind;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        long max = width == 4 ? Integer.MAX_VALUE : (1L << (8 * width)) - 1;
        if (data != null && data.length > max)
            throw new CompressionException(202, "The data of a record of type " + type + " is limited to " + max + " bytes.");
        this.data = data == null ? new byte[0] : data;
    }

    /** The number of data bytes. */
    public int getLength() {
        return data.length;
    }

    public byte[] encode() {
        BitBuffer b = new BitBuffer();
        b.writeByte(critical ? type | 0x80 : type);
        for (int i = width - 1; i >= 0; i--)
            b.writeByte(data.length >>> (8 * i));
        b.write(data);
        return b.toByteArray();
    }

    /** Reads a record of this type from bytes; returns the number of bytes read. */
    public int decode(byte[] bytes, int offset) {
        BitBuffer b = new BitBuffer(bytes);
        b.seek(offset);
        int t = b.readByte() & 0xFF;
        if ((t & 0x7F) != type)
            throw new CompressionException(1014, "Record type " + (t & 0x7F) + " found where type " + type + " was expected.");
        critical = (t & 0x80) != 0;
        long len = 0;
        for (int i = 0; i < width; i++)
            len = (len << 8) | (b.readByte() & 0xFF);
        if (len > b.remaining())
            throw new CompressionException(1014, "Record of type " + type + " needs " + len + " data bytes; " + b.remaining() + " are left.");
        data = b.readBytes((int) len);
        return b.position() - offset;
    }

    /** Describes the record; subclasses add their items to text after calling it. */
    @Override
    public String toString() {
        text.clear();
        text.append("Type: " + type + (critical ? " (critical)" : "") + ", Kind: " + kind + ", Length: " + data.length);
        return text.getText();
    }
}
