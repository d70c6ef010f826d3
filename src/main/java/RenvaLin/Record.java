/*
 * Mutable holder of the state used while one record is built: tokenizer, string pool, options,
 * byte buffers, a timeline of long values, and the record's columns and indexes. The helpers add
 * up column lengths and find indexes by id or by offset with linear scans.
 */
package RenvaLin;

class Record {
    
    PathTokenizer lexer = new PathTokenizer();
    StringPool symbolTable = new StringPool();
    ElementList options = new ElementList();
    int depth = 0;

    ByteBuffer2 buffer = new ByteBuffer2();
    LongList timeline = new LongList();
    boolean closed = false;
    int count = 0;
    ColumnList2 columns = new ColumnList2();
    ItemList2 indexes = new ItemList2();

    ByteBuffer2 pending = new ByteBuffer2();
    
    int totalLength() {
        int rv = 0;
        
        // Returns zero when there are no columns.
        for (int i = 0; i < columns.size(); i++)
            rv += columns.get(i).length;
        
        return rv;
    }

    /**
     * Returns the first matching position, or -1 when no index has that id.
     */
    int indexOfId(int id) {
        for (int i = 0; i < indexes.size(); i++) {
            if (indexes.getItem(i).id == id)
                return i;
        }

        return -1;
    }

    /**
     * Scans the timeline from the end and returns the first entry whose position i matches no
     * index's offset. Returns 0 if the timeline is empty or every position is taken.
     */
    long lastOffset() {
        long rv = 0;
        
        if (!timeline.isEmpty()) {
            for (int i = timeline.size() - 1; i >= 0; i--) {
                if (indexOfOffset(i) < 0) {
                    rv = timeline.get(i);
                    break;
                }
            }
        }
        
        return rv;
    }
    
    int indexOfOffset(int offset) {
        for (int i = 0; i < indexes.size(); i++) {
            if (indexes.getItem(i).offset == offset)
                return i;
        }

        return -1;
    }
    
    boolean hasSpecialTag() {
        if (columns != null && columns.size() > 0) {
            int nColumns = columns.size();
            for (int i = 0; i < nColumns; i++) {
                // Returns true as soon as any column has this exact type code.
                if (columns.get(i).typeCode == 116459265L)
                    return true;
            }
        }
        
        return false;
    }
}
