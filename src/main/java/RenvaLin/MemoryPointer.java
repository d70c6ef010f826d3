package RenvaLin;

/**
 * An address in a CharBuffer heap (the PPMd model memory): the buffer and a byte address into it.
 */
class MemoryPointer {
    CharBuffer buffer;
    int offset;

    public MemoryPointer(CharBuffer buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public int address() {
        return offset;
    }

    public void setAddress(int address) {
        this.offset = address;
    }

    public MemoryPointer copy() {
        return new MemoryPointer(buffer, offset);
    }

    /** Moves the pointer by a number of bytes. */
    public void moveBy(int bytes) {
        offset += bytes;
    }

    /** Moves the pointer by count items (bytes here; pointers to larger items override it). */
    public void advance(int count) {
        offset += count;
    }

    public char getChar() {
        return buffer.readChar(offset);
    }

    public void setChar(char c) {
        buffer.writeChar(offset, c);
    }

    /** The 12-byte record at the pointer. */
    public static StructCursor toCursor(MemoryPointer p) {
        return new StructCursor(p.buffer, p.offset);
    }

    /** The free-list node at the pointer. */
    public static MemoryNode toNode(MemoryPointer p) {
        return new MemoryNode(p.buffer, p.offset);
    }
}
