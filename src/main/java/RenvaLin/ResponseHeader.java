/*
 * Parses one header block from a BitBuffer into public fields. After a total length, the block
 * holds a column count, a name block, that many type strings, flags unless version is 1, status,
 * row and table counts, a data block, and an optional trailing int.
 */
package RenvaLin;

class ResponseHeader {
    public BufferList columnNames = new BufferList();
    public StringList columnTypes = new StringList();
    public ByteChunk rowData = new ByteChunk();
    public int length = 0;
    public int columnCount = 0;
    public int flags = 0;
    public int status = 0;
    public int rowCount = 0;
    public int extra = 0;
    public int tableCount = 0;

    public void read(int version, BitBuffer bitBuffer) {
        this.length = bitBuffer.readInt();
        int start = bitBuffer.position();
        this.columnCount = bitBuffer.readShort();
        // read appends names and types, so a second read on the same instance keeps the earlier
        // ones.
        this.columnNames.append(bitBuffer.readBytes(bitBuffer.readShort()));
        for (int index = 0; index < this.columnCount; index++) {
            this.columnTypes.add(StringUtil2.toText(bitBuffer.readBytes(bitBuffer.readShort())));
        }
        if (version != 1) {
            this.flags = bitBuffer.readInt();
        }
        this.status = bitBuffer.readInt();
        this.rowCount = bitBuffer.readUnsignedShort();
        this.tableCount = bitBuffer.readShort();
        short dataLength = bitBuffer.readShort();
        this.rowData.set(bitBuffer.readBytes(dataLength), dataLength);
        // an optional trailing value is present when at least four bytes of the block remain
        if ((this.length - bitBuffer.position()) + start >= 4) {
            this.extra = bitBuffer.readInt();
        }
    }
}
