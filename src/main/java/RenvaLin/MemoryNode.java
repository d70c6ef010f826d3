package RenvaLin;

/**
 * A node of the PPMd sub-allocator's free lists: a 12-byte unit holding a stamp (0xFFFFFFFF for a
 * free block), the address of the next node and the size of the block in units (read by
 * StructCursor). A node made without a buffer is the head of a list: its stamp counts the nodes of
 * the list and its next field points at the first one.
 */
class MemoryNode {
    static final long EMPTY_STAMP = 0xFFFFFFFFL;

    CharBuffer buffer;
    int offset;
    /** The heap of the nodes, for a list head. */
    private CharBuffer memory;
    private long localStamp;
    private int localNext;

    public MemoryNode(CharBuffer buffer, int offset) {
        this.buffer = buffer;
        this.memory = buffer;
        this.offset = offset;
    }

    /** A list head. */
    public MemoryNode() {
    }

    /** The stamp: the node count of a list head, EMPTY_STAMP for a free block. */
    public long size() {
        return buffer == null ? localStamp : buffer.readInt(offset);
    }

    public void setSize(long stamp) {
        if (buffer == null)
            localStamp = stamp;
        else
            buffer.writeInt(offset, stamp);
    }

    /** The stamp seen as a record field. */
    public long shortValue() {
        return size();
    }

    public void setShortValue(long value) {
        setSize(value);
    }

    int getNext() {
        return buffer == null ? localNext : (int) buffer.readInt(offset + 4);
    }

    void setNext(int address) {
        if (buffer == null)
            localNext = address;
        else
            buffer.writeInt(offset + 4, address & 0xFFFFFFFFL);
    }

    public boolean hasEntries() {
        return getNext() != 0;
    }

    public boolean hasMore() {
        return getNext() != 0;
    }

    /** The node that follows this one. */
    public MemoryNode next() {
        return new MemoryNode(memory, getNext());
    }

    /** Puts the block at ptr of size units at the front of this list. */
    public void push(MemoryPointer ptr, int size) {
        memory = ptr.buffer;
        CharBuffer b = ptr.buffer;
        b.writeInt(ptr.offset, EMPTY_STAMP);
        b.writeInt(ptr.offset + 4, getNext() & 0xFFFFFFFFL);
        b.writeInt(ptr.offset + 8, size);
        setNext(ptr.offset);
        setSize(size() + 1);
    }

    /** Takes the first block of this list. */
    public MemoryPointer pop() {
        int first = getNext();
        setNext((int) memory.readInt(first + 4));
        setSize(size() - 1);
        return new MemoryPointer(memory, first);
    }

    /** Unlinks the node that follows this one. */
    public void removeFirst() {
        setNext(next().getNext());
    }

    /** Makes ptr (null: nothing) the node that follows this one. */
    public void linkNode(MemoryPointer ptr) {
        setNext(ptr == null ? 0 : ptr.offset);
    }

    /** Appends node after this one, as the last node of the chain. */
    public void append(MemoryNode node) {
        setNext(node.offset);
        node.setNext(0);
    }

    /** Takes the node that follows this one out of the chain and returns it. */
    public MemoryPointer nextPointer() {
        int first = getNext();
        setNext((int) memory.readInt(first + 4));
        return new MemoryPointer(memory, first);
    }

    public static MemoryPointer pointerOf(StructCursor cursor) {
        return new MemoryPointer(cursor.buffer, cursor.offset);
    }

    public static MemoryPointer toPointer(MemoryNode node) {
        return new MemoryPointer(node.buffer, node.offset);
    }
}
