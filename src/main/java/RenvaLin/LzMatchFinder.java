package RenvaLin;

import java.io.IOException;

/**
 * Binary-tree match finder.
 *
 */
public class LzMatchFinder extends SlidingWindow2 {

   /**
    * cyclicPos indexes the node pair for the current position in chainPairs, a ring of cycleSize
    * pairs.
    */
   int cyclicPos;
   int cycleSize = 0;
   int maxLen;
   int[] chainPairs;
   int[] hashHead;
   int cutValue = 255;
   int hashMask;
   int hashSize = 0;
   boolean hashChainMode = true;
   int minLen = 0;
   int minAvail = 4;
   /**
    * The first 0x400 slots hold the 2-byte hash and the next 0x10000 the 3-byte hash, so the main
    * hash starts at 0x10400.
    */
   int hashOffset = 0x10400;

   /**
    * Table of CRC-32 values for a single byte
    */
   private static final int[] crcTable = new int[256];
   static {
      // This is the reflected CRC-32 table with polynomial 0xEDB88320, used here only to mix bytes
      // into hashes.
      for (int i = 0;i < 256;i++) {
         int value = i;
         for (int j = 0;j < 8; j++) {
            if ((value & 1) != 0)
               value = (value >>> 1) ^ 0xedb88320;
            else
               value = value >>> 1;
         }
         crcTable[i] = value;
      }

   }

   /**
    * Selects the hashing mode.
    *
    * @param mode values above 2 enable the additional 2- and 3-byte hashes.
    */
   public void setMode(int mode) {
      // Above mode 2, a 4-byte hash is used with 2- and 3-byte side hashes. Otherwise the exact
      // 16-bit value of two bytes is the hash and minLen is 2.
      hashChainMode = mode > 2;
      if (hashChainMode) {
         minLen = 0;
         minAvail = 4;
         hashOffset = 0x10400;
      } else {
         minLen = 2;
         minAvail = 3;
         hashOffset = 0;
      }
   }

   /**
    * Initializes the input stream.
    *
    * @throws java.io.IOException if an I/O occurs.
    */
   @Override
   public void reset() throws IOException {
      super.reset();
      for (int i = 0; i < hashSize; i++)
         hashHead[i] = 0;
      cyclicPos = 0;
      reduceOffsets(-1);
   }

   /**
    * Moves input stream forward 1 byte.
    *
    * @throws java.io.IOException if an I/O occurs.
    */
   @Override
   public void moveForward() throws IOException {
      if (++cyclicPos >= cycleSize)
         cyclicPos = 0;
      super.moveForward();
      // Positions are rebased at 0x3fffffff so pos and stored links never overflow an int.
      if (pos == 0x3fffffff)
         slideWindow();
   }

   /**
    * Configures the internal buffer and hash table.
    *
    * @param dictionarySize the dictionary size.
    * @param extraBefore the number of extra bytes kept before the window.
    * @param maxMatchLen the maximum match length.
    * @param extraAfter the number of extra bytes kept after the window.
    * @return true on success, false on error.
    */
   public boolean configure(int dictionarySize, int extraBefore, int maxMatchLen, int extraAfter) {
      // Larger dictionaries would leave no room below the 0x3fffffff rebasing point.
      if (dictionarySize > 0x3ffffeff)
         return false;
      // For example, maxMatchLen 273 gives 16 + 136 = 152 tree steps per position.
      cutValue = 16 + (maxMatchLen >> 1);
      super.createBuffer(dictionarySize + extraBefore, maxMatchLen + extraAfter,
            256 + (dictionarySize + extraBefore + maxMatchLen + extraAfter) / 2);
      maxLen = maxMatchLen;
      // Each position owns two ints, its smaller and larger child. The array is reallocated only
      // when the size changes.
      if (cycleSize != dictionarySize + 1) {
         cycleSize = dictionarySize + 1;
         chainPairs = new int[cycleSize * 2];
      }
      // In 2-byte mode the hash is the two bytes themselves, so it needs exactly 0x10000 heads.
      int hsize = 0x10000;
      if (hashChainMode) {
         // The mask comes from spreading the top bit of dictionarySize-1 downward, halving it, and
         // keeping at least 0xFFFF. For example, 1<<22 gives 0x3FFFFF, halved to a mask of
         // 0x1FFFFF.
         int hashSizeSum = dictionarySize - 1;
         hashSizeSum |= hashSizeSum >> 1;
         hashSizeSum |= hashSizeSum >> 2;
         hashSizeSum |= hashSizeSum >> 4;
         hashSizeSum |= hashSizeSum >> 8;
         hashSizeSum >>= 1;
         hashSizeSum |= 0xFFFF;
         // Caps the mask, e.g. 1<<26 gives 0x1FFFFFF and is halved to 0xFFFFFF.
         if (hashSizeSum > 0x1000000)
            hashSizeSum >>= 1;
         hashMask = hashSizeSum;
         hashSizeSum++;
         hsize = hashSizeSum + hashOffset;
      }
      if (hsize != hashSize) {
         hashSize = hsize;
         hashHead = new int[hashSize];
      }
      return true;
   }

   /**
    * Gets all matches at the current position, up to the cut value.
    *
    * @param distances receives pairs of match length and distance.
    * @return the number of entries written to <tt>distances</tt>.
    * @throws java.io.IOException if an I/O occurs.
    */
   public int getMatches(int[] distances) throws IOException {
      int avail;
      // avail caps the match length at the bytes actually buffered.
      if (pos + maxLen <= streamPos)
         avail = maxLen;
      else {
         avail = streamPos - pos;
         // Too few bytes remain to hash, so the position is passed over with no matches and no
         // tree insertion.
         if (avail < minAvail) {
            moveForward();
            return 0;
         }
      }
      int ret = 0;
      // Candidates at or below limit are outside the window. Because limit is never negative, a
      // zero link always means "none".
      int limit = pos > cycleSize ? pos - cycleSize : 0;
      int cur = bufferOffset + pos;
      // bestLen is the longest match length found so far
      int bestLen = 1;
      int hash2 = 0, hash3 = 0;
      int hashValue;
      if (hashChainMode) {
         int temp = crcTable[buffer[cur] & 0xFF] ^ (buffer[cur + 1] & 0xFF);
         hash2 = temp & 0x3FF;
         temp ^= (buffer[cur + 2] & 0xFF) << 8;
         hash3 = temp & 0xFFFF;
         hashValue = (temp ^ (crcTable[buffer[cur + 3] & 0xFF] << 5)) & hashMask;
      } else
         hashValue = buffer[cur] & 0xFF ^ ((buffer[cur + 1] & 0xFF) << 8);
      int curMatch = hashHead[hashOffset + hashValue];
      if (hashChainMode) {
         int curMatch2 = hashHead[hash2];
         int curMatch3 = hashHead[0x400 + hash3];
         // The old heads are read before this position overwrites them.
         hashHead[hash2] = pos;
         hashHead[0x400 + hash3] = pos;
         if (curMatch2 > limit && buffer[bufferOffset + curMatch2] == buffer[cur]) {
            // matched a 2-byte block
            bestLen = 2;
            distances[ret++] = 2;
            // Distances are stored minus one, e.g. pos 100 matching at 90 gives 9.
            distances[ret++] = pos - curMatch2 - 1;
         }
         if (curMatch3 > limit && buffer[bufferOffset + curMatch3] == buffer[cur]) {
            // matched a 3-byte block
            if (curMatch3 == curMatch2)
               ret -= 2;
            bestLen = 3;
            distances[ret++] = 3;
            distances[ret++] = pos - curMatch3 - 1;
            curMatch2 = curMatch3;
         }
         // The short candidate is also the tree's first candidate, which will report it at least
         // as long. Its pair is dropped and bestLen reset so the tree entry is kept.
         if (ret != 0 && curMatch2 == curMatch) {
            ret -= 2;
            bestLen = 1;
         }
      }
      hashHead[hashOffset + hashValue] = pos;
      // The current position becomes the new tree root; ptr1 and ptr0 are the child slots still
      // waiting to be filled.
      int ptr0 = (cyclicPos << 1) + 1;
      int ptr1 = cyclicPos << 1;
      // len0 and len1 are prefixes already shared with the bounds on each side. Their minimum is
      // known to match, so comparison starts there.
      int len0 = minLen;
      int len1 = minLen;
      // The 16-bit hash already guarantees the first two bytes are equal.
      if (minLen != 0 && curMatch > limit && buffer[bufferOffset + curMatch + minLen] != buffer[cur + minLen]) {
         // records a match of minLen bytes when the candidate differs at that position
         bestLen = minLen;
         distances[ret++] = minLen;
         distances[ret++] = pos - curMatch - 1;
      }
      int count = cutValue;
      while (true) {
         // The search ends at an out-of-window candidate or after cutValue steps, and the open
         // child slots are closed with 0.
         if (curMatch <= limit || count-- == 0) {
            chainPairs[ptr1] = chainPairs[ptr0] = 0;
            break;
         }
         int delta = pos - curMatch;
         // cyclicIndex = index of the candidate's node pair
         int cyclicIndex;
         // Ring wrap, e.g. cycleSize 10, cyclicPos 2, delta 5 gives index 7.
         if (delta <= cyclicPos)
            cyclicIndex = cyclicPos - delta;
         else
            cyclicIndex = cyclicPos - delta + cycleSize;
         cyclicIndex <<= 1;
         // candidate = the position seeked
         int candidate = bufferOffset + curMatch;
         int len = Math.min(len0, len1);
         if (buffer[candidate + len] == buffer[cur + len]) {
            while (++len != avail)
               if (buffer[candidate + len] != buffer[cur + len])
                  break;
            if (bestLen < len) {
               bestLen = len;
               distances[ret++] = len;
               distances[ret++] = delta - 1;
               // A full-length match takes over the candidate's children, which removes the
               // candidate from the tree.
               if (len == avail) {
                  chainPairs[ptr1] = chainPairs[cyclicIndex];
                  chainPairs[ptr0] = chainPairs[cyclicIndex + 1];
                  break;
               }
            }
         }
         int before = buffer[candidate + len] & 0xff;
         int after = buffer[cur + len] & 0xff;
         // The first differing byte decides on which side of the new root the candidate hangs.
         if (before < after) {
            chainPairs[ptr1] = curMatch;
            curMatch = chainPairs[ptr1 = cyclicIndex + 1];
            len1 = len;
         } else {
            chainPairs[ptr0] = curMatch;
            curMatch = chainPairs[ptr0 = cyclicIndex];
            len0 = len;
         }
      }
      // Every call advances exactly one byte, whether or not matches were found.
      moveForward();
      return ret;
   }

   /**
    * Skips the given number of bytes in the input stream.
    *
    * @param count the int value indicating the number of bytes to skip.
    * @throws java.io.IOException if an I/O occurs.
    */
   public void skipBytes(int count) throws IOException {
      // count must be at least 1. The body runs before the test, so 0 would decrement to -1 and
      // keep going.
      do {
         int hashValue;
         int avail;
         if (pos + maxLen <= streamPos)
            avail = maxLen;
         else {
            avail = streamPos - pos;
            if (avail < minAvail) {
               moveForward();
               // continue jumps to the loop test, so a short-tail position still counts toward
               // count.
               continue;
            }
         }
         int limit = pos > cycleSize ? pos - cycleSize : 0;
         int cur = bufferOffset + pos;
         if (hashChainMode) {
            hashValue = crcTable[buffer[cur] & 0xFF] ^ (buffer[cur + 1] & 0xFF);
            hashHead[hashValue & 0x3FF] = pos;
            hashValue ^= (buffer[cur + 2] & 0xFF) << 8;
            hashHead[0x400 + (hashValue & 0xFFFF)] = pos;
            hashValue = (hashValue ^ (crcTable[buffer[cur + 3] & 0xFF] << 5)) & hashMask;
         } else
            hashValue = buffer[cur] & 0xFF ^ ((buffer[cur + 1] & 0xFF) << 8);
         int curMatch = hashHead[hashOffset + hashValue];
         hashHead[hashOffset + hashValue] = pos;
         int ptr0 = (cyclicPos << 1) + 1;
         int ptr1 = cyclicPos << 1;
         int len0 = minLen;
         int len1 = minLen;
         int remaining = cutValue;
         while (true) {
            if (curMatch <= limit || remaining-- == 0) {
               chainPairs[ptr1] = chainPairs[ptr0] = 0;
               break;
            }
            // cyclicIndex is the index of the candidate's node pair
            int cyclicIndex;
            int delta = pos - curMatch;
            if (delta <= cyclicPos)
               cyclicIndex = cyclicPos - delta;
            else
               cyclicIndex = cyclicPos - delta + cycleSize;
            cyclicIndex <<= 1;
            // candidate gets the position seeked
            int candidate = bufferOffset + curMatch;
            int len = Math.min(len0, len1);
            if (buffer[candidate + len] == buffer[cur + len]) {
               while (++len != avail)
                  if (buffer[candidate + len] != buffer[cur + len])
                     break;
               if (len == avail) {
                  chainPairs[ptr1] = chainPairs[cyclicIndex];
                  chainPairs[ptr0] = chainPairs[cyclicIndex + 1];
                  break;
               }
            }
            if ((buffer[candidate + len] & 0xff) < (buffer[cur + len] & 0xff)) {
               chainPairs[ptr1] = curMatch;
               curMatch = chainPairs[ptr1 = cyclicIndex + 1];
               len1 = len;
            } else {
               chainPairs[ptr0] = curMatch;
               curMatch = chainPairs[ptr0 = cyclicIndex];
               len0 = len;
            }
         }
         moveForward();
      } while (--count != 0);
   }

   /**
    * Normalizes the hash-links after the internal pointer overflowed.
    *
    * @param items the integer array of items.
    * @param count the int value indicating the first unused entry in <tt>items</tt>.
    * @param subValue the int value indicating the value to subtract from each link.
    */
   void normalizeOffsets(int[] items, int count, int subValue) {
      // Links at or below subValue become 0 (empty); others shift down, e.g. subValue 100 turns
      // 150 into 50 and 90 into 0.
      for (int i = 0; i < count; ++i) {
         int value = items[i];
         items[i] = (value <= subValue) ? 0 : (value - subValue);
      }
   }

   void slideWindow() {
      int subValue;
      // Rebasing keeps the last cycleSize positions addressable. Everything older is dropped.
      subValue = pos - cycleSize;
      normalizeOffsets(chainPairs, cycleSize * 2, subValue);
      normalizeOffsets(hashHead, hashSize, subValue);
      reduceOffsets(subValue);
   }

}
