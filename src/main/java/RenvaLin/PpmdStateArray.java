/*
 * A movable cursor over consecutive PpmdState cells laid out six buffer positions apart, reading
 * and writing each cell's flags, type and link. Accessors use cellCache, a PpmdState view at the
 * current offset. When useCachedRecord is set, they use an in-memory CellRecord instead of the
 * buffer. moveNext and movePrev shift the offset by one cell and keep cellCache aligned with it,
 * and copies carry over the cached record and mode.
 */
package RenvaLin;

class PpmdStateArray extends MemoryPointer {
   /**
    * Record that receives all field reads and writes while useCachedRecord is true.
    */
   private CellRecord cachedRecord;
   private boolean useCachedRecord;
   private PpmdState cellCache = null;

   public PpmdStateArray(CharBuffer charBuffer, int cursorPointer) {
      super(charBuffer, cursorPointer);
      this.cellCache = new PpmdState(charBuffer, cursorPointer);
   }

   public PpmdState cellAt(int index) {
      // Index counts cells, not buffer positions: index 2 from offset 10 addresses position 22.
      return new PpmdState(this.buffer, this.offset + index * 6);
   }

   /**
    * Writes source's flags, type and link into the cell at index, leaving the cursor position and
    * cellCache unchanged.
    */
   public void copyTo(int index, PpmdState source) {
      PpmdState dest = new PpmdState(this.buffer, this.offset + index * 6);
      dest.setFlags(source.getFlags());
      dest.setType(source.getType());
      dest.setLink(source.getLink());
   }

   public short getType() {
      return this.useCachedRecord?this.cachedRecord.type:this.cellCache.getType();
   }

   public void setType(short type) {
      if(this.useCachedRecord) {
         this.cachedRecord.type = type;
      } else {
         this.cellCache.setType(type);
      }

   }

   public short getFlags() {
      return this.useCachedRecord?this.cachedRecord.flags:this.cellCache.getFlags();
   }

   public short setFlags(short flags) {
      if(this.useCachedRecord) {
         this.cachedRecord.flags = flags;
      } else {
         this.cellCache.setFlags(flags);
      }

      // Returns the value written so the call can be used inline.
      return flags;
   }

   public void addFlags(short flagsToSet) {
      // Plain addition, not a bitwise OR: flags 4 plus 2 gives 6, but adding 4 again gives 8. The
      // short cast wraps 32767 + 1 to -32768.
      this.setFlags((short)(this.getFlags() + flagsToSet));
   }

   public CellRecord getRecord() {
      return this.useCachedRecord?this.cachedRecord.copy():new CellRecord(this.cellCache);
   }

   public void setRecord(CellRecord source) {
      if(this.useCachedRecord) {
         this.cachedRecord.flags = source.flags;
         this.cachedRecord.type = source.type;
         this.cachedRecord.link = source.link;
      } else {
         this.cellCache.setFlags(source.flags);
         this.cellCache.setType(source.type);
         this.cellCache.setLink(source.link);
      }

   }

   public MemoryPointer getLink() {
      return this.useCachedRecord?this.cachedRecord.link:this.cellCache.getLink();
   }

   public MemoryPointer setLink(MemoryPointer linkPtr) {
      if(this.useCachedRecord) {
         this.cachedRecord.link = linkPtr;
      } else {
         this.cellCache.setLink(linkPtr);
      }

      return linkPtr;
   }

   public PpmdStateArray moveNext() {
      this.offset += 6;
      if(this.cellCache == null) {
         this.cellCache = new PpmdState(this.buffer, this.offset);
      } else {
         // Reuses the existing view by moving its offset, so reads after moveNext target the new
         // cell without a new allocation.
         this.cellCache.offset = this.offset;
      }

      return this;
   }

   public PpmdStateArray movePrev() {
      this.offset -= 6;
      this.cellCache = new PpmdState(this.buffer, this.offset);
      if(this.cellCache == null) {
         this.cellCache = new PpmdState(this.buffer, this.offset);
      } else {
         this.cellCache.offset = this.offset;
      }

      return this;
   }

   @Override
   public void advance(int count) {
      // Moves by whole cells: count 3 adds 18 to the offset, and a negative count moves backward.
      this.offset += count * 6;
   }

   public PpmdStateArray copy() {
      PpmdStateArray ca = new PpmdStateArray(this.buffer, this.offset);
      // The copy shares the same cachedRecord object, so in cached mode writes through either
      // cursor are seen by both.
      ca.cachedRecord = this.cachedRecord;
      ca.useCachedRecord = this.useCachedRecord;
      return ca;
   }

   public PpmdStateArray copyAt(int index) {
      PpmdStateArray ca = new PpmdStateArray(this.buffer, this.offset + index * 6);
      ca.cachedRecord = this.cachedRecord;
      ca.useCachedRecord = this.useCachedRecord;
      return ca;
   }

   public static MemoryPointer toPointer(PpmdStateArray source) {
      // Yields a plain pointer at the same position, without the cell view or cached-record mode.
      return new MemoryPointer(source.buffer, source.offset);
   }
}
