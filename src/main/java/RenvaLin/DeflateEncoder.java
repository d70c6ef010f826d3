package RenvaLin;

/**
 * Builds DEFLATE dynamic block symbols and encodes them to a bit buffer.
 */
public class DeflateEncoder {
  /** Canonical order of code length code lengths (0-18). */
  byte[] bitLengthOrder = new byte[19];
  {
    // Order in which the code length code lengths are sent in the block header. Lengths that are
    // rarely used come last, so trailing zeros can be dropped from HCLEN.
    bitLengthOrder[0] = 16;
    bitLengthOrder[1] = 17;
    bitLengthOrder[2] = 18;
    bitLengthOrder[3] = 0;
    bitLengthOrder[4] = 8;
    bitLengthOrder[5] = 7;
    bitLengthOrder[6] = 9;
    bitLengthOrder[7] = 6;
    bitLengthOrder[8] = 10;
    bitLengthOrder[9] = 5;
    bitLengthOrder[10] = 11;
    bitLengthOrder[11] = 4;
    bitLengthOrder[12] = 12;
    bitLengthOrder[13] = 3;
    bitLengthOrder[14] = 13;
    bitLengthOrder[15] = 2;
    bitLengthOrder[16] = 14;
    bitLengthOrder[17] = 1;
    bitLengthOrder[18] = 15;
  }

  /** Literal/length Huffman tree for symbols 0-285. */
  HuffmanTree literalTree;

  /** Distance Huffman tree for symbols 0-29. */
  HuffmanTree distanceTree;

  /** Code-length tree for encoding code lengths. */
  CodeLengthTree codeLengthTree;

  /** Pending literal bytes awaiting block write. */
  byte[] pendingLiterals;

  /** Pending distances (0 indicates literal entry). */
  short[] pendingDistances;

  /** Count of buffered symbols awaiting block write. */
  int symbolCount;

  /**
   * Creates an encoder with empty trees and buffers.
   */
  public DeflateEncoder() {
    this.literalTree = new HuffmanTree(286, 15);
    this.distanceTree = new HuffmanTree(30, 15);
    this.codeLengthTree = new CodeLengthTree(19, 7);
    // Both buffers hold 16384 entries. addLiteral and addMatch return true when the count reaches
    // that size, and a block must be written before the next add, or the next add runs past the
    // array.
    this.pendingLiterals = new byte[16384];
    this.pendingDistances = new short[16384];
    this.symbolCount = 0;
  }

  /**
   * Resets the encoder state for a new compression stream.
   */
  public void reset() {
    this.literalTree = new HuffmanTree(286, 15);
    this.distanceTree = new HuffmanTree(30, 15);
    this.codeLengthTree = new CodeLengthTree(19, 7);
    for (int idx = 0; idx < 16384; idx++) {
      this.pendingLiterals[idx] = 0;
      this.pendingDistances[idx] = 0;
    }
    this.symbolCount = 0;
  }

  /**
   * Maps a match length to a DEFLATE length symbol (257-285).
   * Symbols 261-284 carry (symbol - 261) / 4 extra bits.
   *
   * @param len match length minus 3
   * @return DEFLATE length symbol in range 257-285
   */
  private int getLengthCode(int len) {
    // len is the match length minus 3, so 255 means length 258, which has its own symbol 285 with
    // no extra bits. Example: len 10 (length 13) shifts once, giving t 261 and len 5, so the
    // result is 266.
    if (len == 255) {
      return 285;
    }
    int t = 257;
    while (len >= 8) {
      t += 4;
      len >>= 1;
    }
    return t + len;
  }

  /**
   * Maps a match distance to a DEFLATE distance symbol (0-29).
   * Symbols from 4 on carry (symbol - 2) / 2 extra bits.
   *
   * @param dist distance value from match
   * @return DEFLATE distance symbol in range 0-29
   */
  private int getDistanceCode(int dist) {
    // Works on dist - 1, halving until two significant bits remain. Example: dist 5 gives x 4,
    // which is above 3, so t becomes 2 and x becomes 2, giving symbol 4 (distances 5-6).
    int x = dist - 1;
    int t = 0;

    if (x > 511) {
      t += 16;
      x >>= 8;
    }
    if (x > 31) {
      t += 8;
      x >>= 4;
    }
    if (x > 7) {
      t += 4;
      x >>= 2;
    }
    if (x > 3) {
      t += 2;
      x >>= 1;
    }

    return t + x;
  }

  /**
   * Adds a literal symbol to the pending buffer and updates literal tree counts.
   * @param lit literal byte
   * @return true if the block buffer is full
   */
  public boolean addLiteral(int lit) {
    // A distance of 0 marks a literal entry; match distances are at least 1, so the two never
    // collide.
    this.pendingLiterals[this.symbolCount] = (byte) lit;
    this.pendingDistances[this.symbolCount] = 0;
    this.symbolCount++;
    this.literalTree.frequencies[lit]++;
    return this.symbolCount == 16384;
  }

  /**
   * Adds a match symbol to the pending buffer and updates trees.
   * @param len match length
   * @param dist match distance
   * @return true if the block buffer is full
   */
  public boolean addMatch(int len, int dist) {
    // Lengths 3-258 fit 0-255 in a byte; writeBlock reads the value back with & 0xff.
    this.pendingLiterals[this.symbolCount] = (byte) (len - 3);
    // Distances above 32767 wrap negative in the short but stay nonzero; & 0xffff in writeBlock
    // restores them.
    this.pendingDistances[this.symbolCount] = (short) dist;
    this.symbolCount++;
    this.literalTree.frequencies[getLengthCode(len - 3)]++;
    this.distanceTree.frequencies[getDistanceCode(dist)]++;
    return this.symbolCount == 16384;
  }

  /**
   * Writes a DEFLATE dynamic block to the bit buffer.
   * @param writer target bit buffer
   * @param isFinal whether this block is the final block
   * @throws CompressionException if the block cannot be written
   */
  public void writeBlock(BitWriter writer, boolean isFinal) throws CompressionException {
    // The end-of-block symbol is counted before the tree is built so it gets a code; it is written
    // after all buffered symbols.
    this.literalTree.frequencies[256]++;
    this.literalTree.buildTree();
    this.distanceTree.buildTree();
    this.literalTree.buildCodes();
    this.distanceTree.buildCodes();
    // The code length tree is built from the lengths of both trees, so it must come after their
    // codes and before its own buildTree.
    this.literalTree.countLengths(this.codeLengthTree);
    this.distanceTree.countLengths(this.codeLengthTree);
    this.codeLengthTree.buildTree();

    // HCLEN is at least 4. Scanning down from 18 stops at the last nonzero length in
    // bitLengthOrder. Example: if position 17 is the last nonzero one, the count is 18.
    int codeLengthCount = 4;
    for (int idx = 18; idx > codeLengthCount; idx--) {
      if (this.codeLengthTree.codeLengths[this.bitLengthOrder[idx]] != 0) {
        codeLengthCount = idx + 1;
      }
    }

    // BFINAL bit, then BTYPE 2 (dynamic Huffman), then HLIT - 257, HDIST - 1 and HCLEN - 4.
    writer.writeBits(isFinal ? 1 : 0, 1);
    writer.writeBits(2, 2);
    writer.writeBits(this.literalTree.getCodeCount() - 257, 5);
    writer.writeBits(this.distanceTree.getCodeCount() - 1, 5);
    writer.writeBits(codeLengthCount - 4, 4);

    for (int idx = 0; idx < codeLengthCount; idx++) {
      writer.writeBits(this.codeLengthTree.codeLengths[this.bitLengthOrder[idx]], 3);
    }

    this.literalTree.writeLengths(writer, this.codeLengthTree);
    this.distanceTree.writeLengths(writer, this.codeLengthTree);
    // Both trees need the writer before writeSymbol is called.
    this.literalTree.setOutput(writer);
    this.distanceTree.setOutput(writer);

    for (int idx = 0; idx < this.symbolCount; idx++) {
      if (this.pendingDistances[idx] == 0) {
        this.literalTree.writeSymbol(this.pendingLiterals[idx] & 0xff);
      } else {
        int len = this.pendingLiterals[idx] & 0xff;
        int dist = this.pendingDistances[idx] & 0xffff;
        int lenCode = getLengthCode(len);
        int distCode = getDistanceCode(dist);
        this.literalTree.writeSymbol(lenCode);

        // Extra bits for length symbols. Example: 266 gives (266 - 261) / 4 = 1 bit. Symbols
        // 257-260 and 285 carry none.
        if (lenCode >= 261 && lenCode <= 284) {
          int eb = (lenCode - 261) / 4;
          writer.writeBits(len & ((1 << eb) - 1), eb);
        }

        this.distanceTree.writeSymbol(distCode);
        // Example: distance 6 has symbol 4, with (4 - 2) / 2 = 1 extra bit whose value is (6 - 1)
        // & 1 = 1.
        if (distCode >= 4) {
          int eb = (distCode - 2) / 2;
          writer.writeBits((dist - 1) & ((1 << eb) - 1), eb);
        }
      }
    }

    this.literalTree.writeSymbol(256);
  }
}
