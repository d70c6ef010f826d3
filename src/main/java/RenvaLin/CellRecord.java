package RenvaLin;

/**
 * A PPMd context state held outside the model memory: symbol (type), frequency (flags) and successor
 * context (link), as PpmdState reads them.
 */
class CellRecord {
    public short type;
    public short flags;
    public MemoryPointer link;

    public CellRecord() {
    }

    public CellRecord(PpmdState slot) {
        type = slot.getType();
        flags = slot.getFlags();
        link = slot.getLink();
    }

    public CellRecord copy() {
        CellRecord record = new CellRecord();
        record.type = type;
        record.flags = flags;
        record.link = link;
        return record;
    }
}
