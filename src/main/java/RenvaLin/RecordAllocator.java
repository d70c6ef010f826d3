/*
 * Hands out blocks of 12-byte records from one large buffer, grouped into size buckets with one
 * free list per bucket. After setCapacity and initialize, cursor moves up and endCursor moves down
 * until they meet, while reservedRegion moves down toward the owner's lowerBound as a last resort.
 * Requests try the bucket's free list, then fresh space, then splitting a larger free block. A
 * countdown in scanState triggers rebuildFreeLists, which coalesces neighbouring free blocks.
 */
package RenvaLin;

class RecordAllocator {
  private PpmdModel owner;

  public static int recordSize = 12;

  /**
   * Bucket counts per level are 4, 4 and 4, then (131 - 4 - 8 - 12) / 4 = 26 by integer division,
   * so bucketCount is 38.
   */
  public static int

    levelOneCount = 4,
    levelTwoCount = 4,
    levelThreeCount = 4,

    levelFourCount = (131 - 1 * levelOneCount - 2 * levelTwoCount - 3 * levelThreeCount) / 4,
    bucketCount = levelOneCount + levelTwoCount + levelThreeCount + levelFourCount;

  private int allocatedSize = 0;

  /**
   * bucketLengths[b] is the record count of blocks in bucket b, and sizeToBucket[n - 1] is the
   * bucket used for a request of n records, n from 1 to 128.
   */
  public short[]

    bucketLengths = new short[bucketCount],
    sizeToBucket  = new short[128];

  public CharBuffer memory;

  /**
   * Countdown to the next free-list rebuild: 0 after initialize triggers one on the first fallback
   * allocation, rebuildFreeLists resets it to 8192, and each scan that finds no larger free block
   * takes one off.
   */
  public long scanState;

  public MemoryPointer headerRegion, reservedRegion, cursor, endCursor;
  public MemoryNode[] freeLists = new MemoryNode[bucketCount];

  public RecordAllocator(PpmdModel blobStore) {
    owner = blobStore;
  }

  private void release() {
    if (allocatedSize > 0) {
      allocatedSize = 0;
      if (memory != null) {
        memory = null;
      }
    }
  }

  /**
   * Converts a record count to bytes as 12 * rec masked to 32 unsigned bits, e.g. 3 records give
   * 36.
   */
  private long toByteOffset(int rec) {
    return 0xFFFFFFFFL & 8 * rec + 4 * rec;
  }

  /**
   * Keeps the first bucketLengths[to] records at ptr and frees the rest. When the leftover differs
   * from its bucket's length, a piece the size of the bucket just below is freed first and the
   * remaining records go to their own bucket.
   */
  private void splitBlock(MemoryPointer ptr, int from, int to) {
    int nextLength;
    MemoryPointer p = ptr.copy();

    int len1 = bucketLengths[from] - bucketLengths[to];
    nextLength = bucketLengths[to];
    p.setAddress((int) (ptr.address() + toByteOffset(nextLength)));

    if (bucketLengths[sizeToBucket[len1 - 1]] != len1) {
      nextLength = bucketLengths[sizeToBucket[len1 - 1] - 1];
      freeLists[sizeToBucket[len1 - 1] - 1].push(p, nextLength);
      p.moveBy((int)toByteOffset(nextLength));

      len1 -= nextLength;
    }
    freeLists[sizeToBucket[len1 - 1]].push(p, len1);
  }

  /**
   * Subtracts from allocatedSize the gap between cursor and endCursor, the gap between lowerBound
   * and reservedRegion, and 12 bytes per record held in every free list.
   */
  public long freeSpace() {
    long free = allocatedSize - (endCursor.offset - cursor.offset) - (reservedRegion.offset - owner.lowerBound.offset);

    for (long i = 0; i < bucketCount; i++) {
      free -= recordSize * bucketLengths[(int)i] * freeLists[(int)i].size();
    }

    return free;
  }

  /**
   * Drains every free list into one chain rooted at memory.beginMark(), letting each block absorb
   * following blocks whose marker reads 0xFFFF. The chain is then cut back into bucket-sized
   * pieces.
   */
  private void rebuildFreeLists() {
    int p3_next, b2;

    StructCursor 
      p1 = memory.beginMark(),
      p2,
      p3;

    // Puts a zero marker at cursor when the gap to endCursor is non-empty, so a scan reaching the
    // untouched area finds no 0xFFFF marker there.
    if (cursor.address() != endCursor.address()) {
      cursor.setChar('\0');
    }

    StructCursor freeListP3 = new StructCursor(p1.buffer, p1.offset);
    freeListP3.linkNode(null);

    for (int bucketIdx = 0; bucketIdx < bucketCount; bucketIdx++) {
      while (freeLists[bucketIdx].hasEntries()) {
        p2 = MemoryPointer.toCursor(freeLists[bucketIdx].pop());
        // Blocks whose size was zeroed were absorbed into an earlier block and are skipped.
        if (p2.getValue() == 0L) {
          continue;
        }

        int start = p2.offset;

        // absorb the following blocks that are marked as free
        while (true) {
          p3_next = (int) (start + p2.getValue() * 12L);
          p3 = new StructCursor(p2.buffer, p3_next);
          if ((p3.shortValue() & 0xFFFFL) != 0xFFFFL) {
            break;
          }
          p2.setValue(p2.getValue() + p3.getValue());
          p3.setValue(0L);
        }

        freeListP3.append(p2);
        freeListP3 = new StructCursor(p2.buffer, p2.offset);
      }
    }

    while (p1.hasMore()) {
      p2 = MemoryPointer.toCursor(p1.nextPointer());
      int remaining = (int) p2.getValue();
      if (remaining == 0) continue;

      // Runs longer than 128 records are cut into 128-record pieces for the last bucket, e.g. 300
      // records give two such pieces and a 44-record tail.
      for (; remaining > 128; remaining -= 128) {
        freeLists[bucketCount - 1].push(StructCursor.toPointer(p2), 128);
        p2 = new StructCursor(p2.buffer, p2.advance(128));
      }

      int bucket = sizeToBucket[remaining - 1];
      if (bucketLengths[bucket] != remaining) {
        // keep the next smaller bucket length and free the rest separately
        b2 = bucketLengths[--bucket];
        int remainder = remaining - b2;

        p3 = new StructCursor(p2.buffer, p2.offset);
        p3.advance(remaining - remainder);

        freeLists[remainder - 1].push(MemoryNode.pointerOf(p3), remainder);
      }

      freeLists[bucket].push(MemoryNode.pointerOf(p2), bucketLengths[bucket]);
    }

    scanState = 8192L;
  }

  /**
   * Must follow setCapacity, since it reads headerRegion and allocatedSize. For 1048576 bytes, rem
   * = 12 * ((1048576 / 8 / 12) * 7) = 12 * 76454 = 917448. About 7/8 of the buffer lies between
   * cursor and endCursor, and the space below reservedRegion is kept for fallback allocations.
   */
  public void initialize() {    
    for (int i = 0; i < freeLists.length; i++){
      freeLists[i] = new MemoryNode();
    }

    owner.lowerBound = headerRegion.copy();
    endCursor = new MemoryPointer(memory, headerRegion.address() + allocatedSize);

    int rem = recordSize * ((allocatedSize/8/recordSize) * 7);
    reservedRegion = new MemoryPointer(memory, endCursor.address() - rem);
    cursor = reservedRegion.copy();

    scanState = 0L;
  }

  /**
   * size is in units of 2^20 bytes, e.g. 16 gives 16777216; true is returned either way. After a
   * reallocation the cursors and free lists still refer to the old buffer until initialize runs.
   */
  public boolean setCapacity(int size) {
    size <<= 20;

    if (allocatedSize == size) {
      return true;
    }

    release();

    memory = new CharBuffer(size);
    headerRegion = new MemoryPointer(memory, CharBuffer.BASE_OFFSET);
    allocatedSize = size;

    return true;
  }

/**
 * Fallback for bucket n: rebuild when the countdown is 0 and retry bucket n, then split the first
 * non-empty larger bucket. If that fails, carve downward from reservedRegion when more than the
 * block's bytes remain above lowerBound; return null when every step fails.
 */
private MemoryPointer allocateFromBucket(int n) {
    MemoryPointer ptr;
    int bucketIndex, requestedSize;

    bucketIndex = n;

    if (scanState == 0L) {
      rebuildFreeLists();
      if (freeLists[bucketIndex].hasEntries()) {
        return freeLists[bucketIndex].pop();
      }
    }

    while (true) {
      if (++bucketIndex == bucketCount) {
        scanState -= 1;

        requestedSize = (int) toByteOffset(bucketLengths[n]);

        if ((reservedRegion.address() - owner.lowerBound.address()) > requestedSize) {
          reservedRegion.moveBy(-requestedSize);

          return reservedRegion.copy();
        }
        break;
      }

      if (freeLists[bucketIndex].hasEntries()) {
        ptr = freeLists[bucketIndex].pop();
        splitBlock(ptr, bucketIndex, n);
        return ptr;
      }
    }

    return null;
  }

  /**
   * n is a record count. A free block in its bucket is reused first. Otherwise cursor is bumped by
   * the bucket's full size, e.g. 48 bytes for a 4-record bucket, and the bump is undone if it
   * passes endCursor.
   */
  public MemoryPointer allocateFromCursor(int n) {
    MemoryPointer ptr;

    int bucketIndex = sizeToBucket[n - 1];

    if (freeLists[bucketIndex].hasEntries()) {
      return freeLists[bucketIndex].pop();
    }

    ptr = cursor.copy();
    cursor.moveBy((int)toByteOffset(bucketLengths[bucketIndex]));

    if (cursor.address() <= endCursor.address()) {
      return ptr;
    }

    cursor.moveBy((int)-toByteOffset(bucketLengths[bucketIndex]));

    return allocateFromBucket(bucketIndex);
  }

  /**
   * Single-record allocation: from the top while endCursor is above cursor, then from bucket 0's
   * free list, then through the fallback path.
   */
  public MemoryPointer allocateFromEnd() {
    if (endCursor.address() != cursor.address()) {
      endCursor.moveBy(-recordSize);
      return endCursor.copy();
    }

    if (freeLists[0].hasEntries()) {
      return freeLists[0].pop();
    }

    return allocateFromBucket(0);
  }

  /**
   * Copies len records as three 4-byte words each; the do-while copies before testing, so len must
   * be at least 1.
   */
  private void copyRecords(MemoryPointer to, MemoryPointer from, int len) {
    int dst = to.offset, src = from.offset;
    CharBuffer tmp = from.buffer;

    do {
      tmp.writeInt(dst + 0, tmp.readInt(src + 0));
      tmp.writeInt(dst + 4, tmp.readInt(src + 4));
      tmp.writeInt(dst + 8, tmp.readInt(src + 8));

      dst += 12;
      src += 12;
    } while (--len != 0);
  }

  /**
   * Grows a block from len to len + 1 records. Within the same bucket the block already has room
   * and is returned unchanged. Otherwise the data moves to a new block and the old one is freed;
   * when allocation returns null, the old block is kept and null is returned.
   */
  public MemoryPointer relocateToNext(MemoryPointer ptr, int len) {
    int oldBucket, newBucket;
    oldBucket = sizeToBucket[len - 1];
    newBucket = sizeToBucket[len];
    if (oldBucket == newBucket) return ptr;

    MemoryPointer newPtr = allocateFromCursor(len + 1);
    if (newPtr != null) {
      copyRecords(newPtr, ptr, len);
      freeLists[oldBucket].push(ptr, bucketLengths[oldBucket]);
    }

    return newPtr;
  }

  /**
   * Resizes a block from len1 to len2 records. The same bucket returns ptr; otherwise the data
   * moves into a free block of len2's bucket when one exists, or else everything past that
   * bucket's length is split off in place.
   */
  public MemoryPointer mergeBlocks(MemoryPointer ptr, int len1, int len2) {
    int b1, b2;

    b1 = sizeToBucket[len1 - 1];
    b2 = sizeToBucket[len2 - 1];
    if (b1 == b2) return ptr;

    if (freeLists[b2].hasEntries()) {
      MemoryPointer newPtr = freeLists[b2].pop();
      copyRecords(newPtr, ptr, len2);
      freeLists[b1].push(ptr, bucketLengths[b1]);
      return newPtr;
    } else {
      splitBlock(ptr, b1, b2);
    }

    return ptr;
  }

  public void freeBlock(MemoryPointer ptr, int size) {
    int bucket = sizeToBucket[size - 1];
    freeLists[bucket].push(ptr, bucketLengths[bucket]);
  }

  /**
   * Frees one record. The record at reservedRegion is marked 0xFFFFFFFF and returned to the
   * reserved gap by moving reservedRegion up; any other record goes to bucket 0's list.
   */
  public void releaseBlock(MemoryPointer ptr) {
    if (ptr.offset != reservedRegion.offset) {
      freeLists[0].push(ptr, 1);
    } else {
      ptr.buffer.writeInt(ptr.offset, 0xFFFFFFFFL);
      reservedRegion.moveBy(recordSize);
    }
  }

  /**
   * reservedRegion jumps past each freed block sitting at its position, tallying the block's
   * bucket and clearing its marker. That many zero-sized entries are then unlinked from each
   * bucket's free list.
   */
  public void compactRegions() {
    int bucket;
    MemoryNode tmp;

    int[] bucketCounts = new int[bucketCount];

    if (cursor.address() != endCursor.address()) {
      cursor.setChar('\0');
    }

    while (((tmp = MemoryPointer.toNode(reservedRegion.copy())).size() & 0xFFFF) == 0xFFFF) {
      StructCursor p = MemoryPointer.toCursor(MemoryNode.toPointer(tmp));

      StructCursor tailP = new StructCursor(p.buffer, p.offset);
      tailP.advance((int) tailP.getValue());
      reservedRegion.setAddress(tailP.offset);

      bucket = sizeToBucket[(int)(p.getValue() - 1)];
      bucketCounts[bucket]++;
      p.setShortValue(0L);
    }

    for (int idx = 0; idx < bucketCount; idx++) {
      MemoryNode node = freeLists[idx];
      while (bucketCounts[idx] != 0) {
        while (node.next().size() == 0) {
          node.removeFirst();
          freeLists[idx].setSize(freeLists[idx].size()-1);

          if (--bucketCounts[idx] == 0) {
            break;
          }
        }
        node = node.next();
      }
    }
  }

  /**
   * Moves a block to a lower free block of its bucket. Nothing changes when ptr lies more than
   * 0x4000 (16384) bytes above reservedRegion or above the head of that free list. Otherwise the
   * records are copied down and the old block is freed, or absorbed into the reserved gap when it
   * starts at reservedRegion.
   */
  public MemoryPointer shrinkBlock(MemoryPointer ptr, int len) {
    int bucket = sizeToBucket[len - 1];
    if (ptr.offset > reservedRegion.offset + 0x4000 || ptr.offset > freeLists[bucket].next().offset) { 
      return ptr;
    }

    MemoryPointer newPtr = freeLists[bucket].pop();
    copyRecords(newPtr, ptr, len);

    len = bucketLengths[bucket];

    if (ptr.offset != reservedRegion.offset) {
      freeLists[bucket].push(ptr, len);
    } else {
      reservedRegion.moveBy((int)toByteOffset(len));
    }

    return newPtr;
  }

}
