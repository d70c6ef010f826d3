/*
 * Reads and writes a record's value in a shared buffer at offset+8 or, when there is no buffer, in
 * a local field; advance moves by 12 per record.
 */
package RenvaLin;

/**
Traversing the record without moving the data.
*/
class StructCursor extends MemoryNode {  
    public StructCursor(CharBuffer buffer, int offset) {
        super(buffer, offset);
    }

    public StructCursor(){
    }

    public long getValue() {
        if (buffer==null)
            return localValue;
        return buffer.readInt(offset+8);
    }

    public void setValue(long v) {
        if (buffer==null) 
            localValue = v;
        else
            buffer.writeInt(offset+8, v);
    }

    
    public static MemoryPointer toPointer(StructCursor armcur) {
        MemoryPointer dest = 
            new MemoryPointer(armcur.buffer, armcur.offset);
        return dest;
    }
  
    private long localValue;

    public int advance(int recordsToAdvance) {
        // Records sit 12 units apart, so advancing 2 from offset 0 gives 24.
        offset+=(recordsToAdvance*12);
        return offset;
    }
}
