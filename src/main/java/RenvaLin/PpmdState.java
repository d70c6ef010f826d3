package RenvaLin;

/**
 * A PPMd context state in the model memory (CharBuffer heap), read and written in place: 6 bytes
 * holding the symbol (type, 1 byte), its frequency (flags, 1 byte) and the address of the successor
 * context (link, 4 bytes; 0 for none).
 */
class PpmdState extends MemoryPointer {
    public PpmdState(CharBuffer buffer, int offset) {
        super(buffer, offset);
    }

    public short getType() {
        return (short) (buffer.readChar(offset) & 0xFF);
    }

    public void setType(short type) {
        buffer.writeChar(offset, (char) (type & 0xFF));
    }

    public short getFlags() {
        return (short) (buffer.readChar(offset + 1) & 0xFF);
    }

    public void setFlags(short flags) {
        buffer.writeChar(offset + 1, (char) (flags & 0xFF));
    }

    /** The successor context, or null when the state has none. */
    public MemoryPointer getLink() {
        int address = (int) buffer.readInt(offset + 2);
        return address == 0 ? null : new MemoryPointer(buffer, address);
    }

    public void setLink(MemoryPointer link) {
        buffer.writeInt(offset + 2, link == null ? 0 : link.address() & 0xFFFFFFFFL);
    }
}
