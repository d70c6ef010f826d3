package RenvaLin;

import java.util.Vector;

/**
 * QPACK codec for field section encoding and decoding.
 */
class QpackCodec {
  /** Tracing logger for debug output. */
  private TraceLogger logger = null;

  /** Whether Huffman coding is used for string literals. */
  private boolean useHuffman = false;

  /** Static table shared by encoder and decoder. */
  private DynamicTable staticTable = new DynamicTable(false);

  /** Encoder dynamic table used to track insertions and references. */
  private DynamicTable encoderTable = new DynamicTable(true);

  /** Decoder dynamic table used to reconstruct references. */
  private DynamicTable decoderTable = new DynamicTable(true);

  /** Local maximum dynamic table capacity in bytes. */
  private long maxTableCapacity = 0;

  /** Maximum number of blocked streams allowed by the local side. */
  private long maxBlockedStreams = 0;

  /** Peer maximum dynamic table capacity in bytes. */
  private long peerMaxCapacity = 0;

  /** Peer maximum blocked streams. */
  private long peerMaxBlockedStreams = 0;

  /**
   * Creates a QPACK codec.
   * @param logger tracing logger
   */
  public QpackCodec(TraceLogger logger) {
    this.logger = logger;
  }

  /**
   * Encodes headers into a QPACK field section.
   * @param headers header name/value pairs
   * @param encoderStream encoder instruction stream output
   * @param headerBlock field section output buffer
   */
  public void encodeHeaders(Vector headers, FrameBuffer encoderStream, FrameBuffer headerBlock) {
    FrameBuffer encoderInstructions = new FrameBuffer();
    FrameBuffer fieldLines = new FrameBuffer();
    FrameBuffer prefix = new FrameBuffer();
    // Taken before the loop and used as the base of this section; entries inserted while encoding
    // get indexes at or above it and are written post-base.
    long insertCount = encoderTable.getInsertCount();
    long maxIndex = 0;

    // Headers alternate name, value; an odd size makes get(idx + 1) throw. Names are lowercased
    // before lookup.
    for (int idx = 0; idx < headers.size(); idx += 2) {
      String name = (String)headers.get(idx);
      String value = (String)headers.get(idx + 1);
      name = name.toLowerCase();

      // Priority 1: static table exact match
      int staticExact = -1;
      int staticName = -1;
      int dynExact = -1;
      int dynName = -1;

      // Static exact matches never touch the dynamic table or maxIndex.
      staticExact = staticTable.indexOf(name, value);
      if (staticExact >= 0) {
        writeIndexedField(fieldLines, true, staticExact, -1);
        continue;
      }

      // Priority 2: dynamic table exact match
      dynExact = encoderTable.indexOf(name, value);
      if (dynExact < 0) {
        // Priority 3: static table name-only match
        staticName = staticTable.indexOfName(name);
        if (staticName < 0) {
          // Priority 4: dynamic table name-only match
          dynName = encoderTable.indexOfName(name);
        }

        // Priority 5: index new entry into dynamic table
        if (isIndexable(name, value)) {
          if (encoderTable.canInsert(name, value)) {
            // The insert instruction is written before the insert, and the index returned by
            // insert is what the field line refers to.
            writeLiteralField(encoderInstructions, staticName, dynName, name, value, useHuffman);
            dynExact = encoderTable.insert(name, value);
          }
        }
      }

      if (dynExact < 0) {
        // Priority 6: name reference
        if (dynName >= 0) {
          writeNameReference(fieldLines, false, dynName, insertCount, value, useHuffman);
          if (dynName > maxIndex) {
            maxIndex = dynName;
          }
        } else if (staticName >= 0) {
          writeNameReference(fieldLines, true, staticName, -1, value, useHuffman);
        } else {
          // Priority 7: literal name and value
          writeLiteralName(fieldLines, name, value, useHuffman);
        }
      } else {
        // Priority 8: dynamic table exact reference
        if (dynExact > maxIndex) {
          maxIndex = dynExact;
        }
        writeIndexedField(fieldLines, false, dynExact, insertCount);
      }
    }

    // With no dynamic reference, the prefix is two zero bytes: Required Insert Count 0 and Delta
    // Base 0.
    if (maxIndex == 0) {
      writeInteger(prefix, 0, 0, 8);
      writeInteger(prefix, 0, 0, 7);
    } else {
      long encodedReqInsertCount = (maxIndex / (2 * (peerMaxCapacity / 32))) + 1;
      writeInteger(prefix, 0, encodedReqInsertCount, 8);

      long base = 0;
      if (insertCount >= maxIndex) {
        base = (insertCount - maxIndex);
        writeInteger(prefix, 0, base, 7);
      } else {
        base = maxIndex - insertCount - 1;
        writeInteger(prefix, 0x80, base, 7);
      }
    }

    // Encoder instructions go to the encoder stream; the header block holds the prefix followed by
    // the field lines.
    encoderStream.writeBytes(encoderInstructions.toByteArray());
    headerBlock.writeBytes(prefix.toByteArray());
    headerBlock.writeBytes(fieldLines.toByteArray());
  }

  /**
   * Decodes a QPACK field section.
   * @param data field section bytes
   * @param headers output header name/value pairs
   * @param streamId stream identifier for section acknowledgement
   * @param out output buffer for decoder instructions
   */
  public void decodeHeaders(byte[] data, Vector headers, long streamId, FrameBuffer out) {
    FrameBuffer block = new FrameBuffer(data);
    long requiredInsertCount = 0;
    long base = 0;

    long encodedReqInsertCount = readPrefixInteger(block, 8);
    // The sign bit is peeked before readPrefixInteger consumes that byte.
    byte sign = (byte)((block.byteAt(block.position()) & 0x80) >> 7);
    long deltaBase = readPrefixInteger(block, 7);

    // Example: a capacity of 4096 gives 128 entries and a full range of 256. With 300 total
    // inserts and an encoded value of 45, currentCount is 428 and the result is 256 + 45 - 1 =
    // 300.
    long maxEntries = maxTableCapacity / 32;
    long fullRange = 2 * maxEntries;

    if (encodedReqInsertCount == 0) {
      requiredInsertCount = 0;
    } else if (encodedReqInsertCount > fullRange) {
      throw new CompressionException(512, "Failed to parse RequiredInsertCount");
    } else {
      long currentCount = decoderTable.totalInserts + maxEntries;
      requiredInsertCount = currentCount / fullRange * fullRange + encodedReqInsertCount - 1;
      if (requiredInsertCount > currentCount) {
        // A value that exceeds currentCount must be reduced by one full range; if it is too small
        // to reduce, the section is invalid.
        if (requiredInsertCount <= fullRange) {
          throw new CompressionException(512, "Failed to parse RequiredInsertCount");
        } else {
          requiredInsertCount -= fullRange;
        }
      }

      if (requiredInsertCount == 0) {
        throw new CompressionException(512, "Failed to parse RequiredInsertCount");
      }
    }

    // Delta Base from Required Insert Count
    if (sign == 0) {
      base = requiredInsertCount + deltaBase;
    } else {
      base = requiredInsertCount - deltaBase - 1;
    }

    boolean usedDynamic = false;
    while (block.remaining() > 0) {
      String name = "";
      String value = "";
      byte prefixByte = block.byteAt(block.position());

      if ((prefixByte & 0x80) == 0x80) {
        // Indexed Header Field (0x1xxx_xxxx)
        boolean staticRef = (prefixByte & 0x40) == 0x40;
        long index = readPrefixInteger(block, 6);
        if (staticRef) {
          DynamicTableEntry staticEntry = staticTable.getEntry((int)index);
          name = staticEntry.getName();
          value = staticEntry.getValue();
        } else {
          // Relative indexes count back from base: absolute = base - 1 - index.
          DynamicTableEntry entry = decoderTable.getEntry((int)(base - 1 - index));
          name = entry.getName();
          value = entry.getValue();
          usedDynamic = true;
        }
      } else if ((prefixByte & 0xF0) == 0x10) {
        // Indexed Header Field with Post-Base Index (0x0001_xxxx)
        long index = base + readPrefixInteger(block, 4);
        DynamicTableEntry entry = decoderTable.getEntry((int)index);
        name = entry.getName();
        value = entry.getValue();
        usedDynamic = true;
      } else if((prefixByte & 0xC0) == 0x40) {
        // Literal Header Field with Name Reference (0x01xx_xxxx)
        boolean staticRef = (prefixByte & 0x10) == 0x10;
        long index = readPrefixInteger(block, 4);
        if (staticRef) {
          name = staticTable.getEntry((int)index).getName();
        } else {
          name = decoderTable.getEntry((int)(base - 1 - index)).getName();
          usedDynamic = true;
        }
        // The value uses a 7-bit length prefix with its Huffman flag at 0x80.
        value = readString(block, 7);
      } else if ((prefixByte & 0xF0) == 0) {
        // Literal Header Field with Post-Base Name Reference (0x0000_xxxx)
        long index = base + readPrefixInteger(block, 3);
        name = decoderTable.getEntry((int)index).getName();
        value = readString(block, 7);
        usedDynamic = true;
      } else if ((prefixByte & 0xE0) == 0x20) {
        // Literal Header Field without Name Reference (0x0010_xxxx)
        name = readString(block, 3);
        value = readString(block, 7);
      } else {
        throw new CompressionException(514, "Invalid field line representation: " + (int)prefixByte);
      }

      headers.add(name);
      headers.add(value);
    }

    // An acknowledgement is sent only when the section declared a nonzero Required Insert Count.
    if (requiredInsertCount > 0) {
      // Section Acknowledgement
      writeInteger(out, 0x80, streamId, 7);
      logger.log(3, "[Decoder Instruction]: Section Acknowledgement", "Info");
    }
  }

  /**
   * Sets peer/local dynamic table limits advertised via settings.
   * @param local true to set local limits, false for peer limits
   * @param capacity maximum dynamic table capacity in bytes
   * @param blocked maximum blocked streams
   */
  public void setTableLimits(boolean local, long capacity, long blocked) {
    // Local limits govern decoding; peer limits are used when encoding.
    if (local == true) {
      this.maxTableCapacity = capacity;
      this.maxBlockedStreams = blocked;
    } else {
      this.peerMaxCapacity = capacity;
      this.peerMaxBlockedStreams = blocked;
    }
  }

  /**
   * Processes encoder instructions from the encoder stream.
   * @param input buffered encoder stream data
   * @param out buffer to receive decoder stream instructions
   */
  public void processEncoderStream(FrameBuffer input, FrameBuffer out) {
    // Recorded so one Insert Count Increment can cover every insert made in this call.
    long startCount = decoderTable.getInsertCount();
    while (input.remaining() > 0) {
      // An incomplete instruction stays buffered, because the consumed bytes are removed below.
      if (!isInstructionComplete(input)) {
        // keep the partial instruction for the next call
        break;
      }
      byte instruction = input.byteAt(input.position());
      if ((instruction & 0xE0) == 0x20) {
        // Set Dynamic Table Capacity
        long newCapacity = readPrefixInteger(input, 5);

        // The limit is enforced only when a local maximum has been set (above 0).
        if (newCapacity > maxTableCapacity && maxTableCapacity > 0) {
          throw new CompressionException(513, "Dynamic Table Capacity(" + newCapacity
              + ") exceeds the Max Table Capacity(" + maxTableCapacity + ")");
        }

        logger.log(3, "[Encoder Instruction]: Set Dynamic Table Capacity: " + decoderTable.getCapacity() + " -> " + newCapacity, "Info");
        decoderTable.setCapacity(newCapacity);
      } else if ((instruction & 0x80) == 0x80) {
        // Insert With Name Reference
        boolean staticRef = (instruction & 0x40) == 0x40;
        long index = readPrefixInteger(input, 6);

        String name = "";
        String value = "";

        if (staticRef) {
          name = staticTable.getEntry((int)index).getName();
        } else {
          // Encoder-stream relative indexes count back from the current insert count.
          name = decoderTable.getEntry((int)(decoderTable.getInsertCount() - 1 - index)).getName();
        }
        value = readString(input, 7);
        decoderTable.insert(name, value);
        logger.log(3, "[Encoder Instruction]: Insert With Name Reference: " + name + ":" + value, "Info");
      } else if ((instruction & 0xC0) == 0x40) {
        // Insert With Literal Name
        String name = readString(input, 5);
        String value = readString(input, 7);
        decoderTable.insert(name, value);
        logger.log(3, "[Encoder Instruction]: Insert With Literal Name: " + name + ":" + value, "Info");
      } else if ((instruction & 0xE0) == 0) {
        // Duplicate
        long index = readPrefixInteger(input, 5);
        DynamicTableEntry entry = decoderTable.getEntry((int)(decoderTable.getInsertCount() - 1 - index));
        decoderTable.insert(entry.getName(), entry.getValue());
        logger.log(3, "[Encoder Instruction]: Duplicate: " + entry.getName() + ":" + entry.getValue(), "Info");
      } else {
        throw new CompressionException(513, "Unknown Encoder instruction: " + (int)instruction);
      }
    }

    // discard consumed input and reset the output buffer
    input.removeRange(0, input.position());
    input.compact();
    // Earlier contents of out are discarded; only this call's increment is left.
    out.clear();

    if (decoderTable.getInsertCount() > startCount) {
      long inserted = decoderTable.getInsertCount() - startCount;
      writeInteger(out, 0, inserted, 6);
      logger.log(3, "[Decoder Instruction]: Insert Count Increment: " + inserted, "Info");
    }
  }

  /**
   * Does nothing.
   * @param input buffered encoder stream data
   */
  public void discardInput(FrameBuffer input) {
  }

  /**
   * Determines whether a header should be indexed in the dynamic table.
   * @param name header name
   * @param value header value
   * @return true if indexable, false otherwise
   */
  private boolean isIndexable(String name, String value) {
    return false;
  }

  /**
   * Writes a literal field line instruction.
   * @param out output buffer
   * @param staticNameIndex static name index or -1
   * @param dynNameIndex dynamic name index or -1
   * @param name header name
   * @param value header value
   * @param huffman whether Huffman coding is used
   */
  private void writeLiteralField(FrameBuffer out, int staticNameIndex, int dynNameIndex, String name, String value, boolean huffman) {
    if (staticNameIndex < 0 && dynNameIndex < 0) {
      // Insert with Literal Name
      int flag = 0x40;
      // Pattern 01HNNNNN: the name's Huffman flag sits at 0x20, just above its 5-bit prefix.
      byte[] encodedName = encodeString(name, 5, huffman);
      encodedName[0] |= flag;
      out.writeBytes(encodedName);
      out.writeBytes(encodeString(value, 7, huffman));
    } else {
      // Insert With Name Reference
      byte flag = (byte)0x80;
      if (staticNameIndex >= 0) {
        flag |= 0x40;
      }
      
      // The T bit 0x40 marks a static reference; the index uses a 6-bit prefix.
      writeInteger(out, flag, staticNameIndex >= 0 ? staticNameIndex : dynNameIndex, 6);
      out.writeBytes(encodeString(value, 7, huffman));
    }
  }

  /**
   * Writes an indexed field line instruction.
   * @param out output buffer
   * @param isStatic true for static table, false for dynamic
   * @param index table index
   * @param base dynamic table base index
   */
  private void writeIndexedField(FrameBuffer out, boolean isStatic, int index, long base) {
    // Indexes below base are written relative to base; the rest are post-base. For static entries
    // base is unused.
    if (isStatic == true || index < base) {
      // Indexed Header Field
      byte flag = (byte)0x80;
      if (isStatic == true) {
        flag |= 0x40;
      }
      writeInteger(out, flag, index, 6);
    } else {
      // Indexed Header Field With Post-Base Index
      writeInteger(out, 0x10, index - base, 4);
    }
  }

  /**
   * Writes a field line name reference instruction.
   * @param out output buffer
   * @param isStatic true for static table reference
   * @param index name index
   * @param base dynamic table base index
   * @param value literal value
   * @param huffman whether Huffman coding is used
   */
  private void writeNameReference(FrameBuffer out, boolean isStatic, int index, long base, String value, boolean huffman) {
    if (isStatic == true || index < base) {
      // Literal Header Field With Name Reference
      byte flag = (byte)0x40;
      if (isStatic == true) {
        flag |= 0x10;
      }
      writeInteger(out, flag, index, 4);
    } else {
      // Literal Header Field With Post-Base Name Reference
      writeInteger(out, 0x08, index - base, 3);
    }
    out.writeBytes(encodeString(value, 7, huffman));
  }

  /**
   * Writes a literal name and value field line.
   * @param out output buffer
   * @param name header name
   * @param value header value
   * @param huffman whether Huffman coding is used
   */
  private void writeLiteralName(FrameBuffer out, String name, String value, boolean huffman) {
    // Pattern 001NHNNN: the name's Huffman flag sits at 0x08, above its 3-bit prefix.
    byte[] encodedName = encodeString(name, 3, huffman);
    encodedName[0] |= 0x20;
    out.writeBytes(encodedName);

    out.writeBytes(encodeString(value, 7, huffman));
  }

  /**
   * Encodes a string using a prefix-length encoding.
   * @param value string value
   * @param prefixBits prefix length bits
   * @param huffman whether Huffman coding is used
   * @return encoded bytes
   */
  private byte[] encodeString(String value, int prefixBits, boolean huffman) {
    FrameBuffer buffer = new FrameBuffer();
    if (huffman) {
      byte[] encoded = HuffmanCodec.encode(value);
      // The Huffman flag is the bit just above the length prefix, e.g. 0x80 for a 7-bit prefix.
      writeInteger(buffer, 1 << prefixBits, encoded.length, prefixBits);
      buffer.write(encoded, 0, encoded.length);
    } else {
      byte[] raw = StringUtil2.toBytes(value);
      writeInteger(buffer, 0, raw.length, prefixBits);
      buffer.writeBytes(raw);
    }

    return buffer.toByteArray();
  }

  /**
   * Reads a string literal from a prefixed-length encoding.
   * @param buffer data buffer
   * @param prefixBits prefix length bit count
   * @return decoded string value
   */
  private String readString(FrameBuffer buffer, int prefixBits) {
    boolean huffman = (buffer.byteAt(buffer.position()) & (1 << prefixBits)) != 0;
    byte[] dataBytes = buffer.readBytes((int)readPrefixInteger(buffer, prefixBits));

    return huffman ? HuffmanCodec.decode(dataBytes) : StringUtil2.toText(dataBytes);
  }

  /**
   * Writes a prefixed-integer encoding into the buffer.
   * @param out output buffer
   * @param prefix initial prefix byte bits
   * @param value integer value to encode
   * @param prefixBits prefix bit count
   */
  private static void writeInteger(FrameBuffer out, int prefix, long value, int prefixBits) {
    int start = out.position();
    // Prefix integer. Example: prefix 5 and value 1337 give 31, then 1306 as 154 (26 + 128), then
    // 10. The flag bits in prefix are OR-ed into the first byte afterwards and must stay above the
    // low prefixBits bits.
    int maxPrefix = (1 << prefixBits) - 1;
    // A value equal to maxPrefix still needs a continuation byte (0).
    if (value < maxPrefix) {
      out.writeByte((byte)(value & 0xFF));
    } else {
      out.writeByte((byte)(maxPrefix & 0xFF));
      long remaining = value - maxPrefix;

      while (remaining >= 128) {
        out.writeByte((byte)(((remaining % 128) + 128) & 0xFF));
        remaining = remaining / 128;
      }
      out.writeByte((byte)(remaining & 0xFF));
    }
    out.setByte(start, (byte)(out.byteAt(start) | prefix));
  }

  /**
   * Reads a prefixed-integer encoding.
   * @param buffer data buffer
   * @param prefixBits prefix length bit count
   * @return decoded integer value
   */
  private static long readPrefixInteger(FrameBuffer buffer, int prefixBits) {
    int maxPrefix = (1 << prefixBits) - 1;
    long value = buffer.readByte() & 0xFF;
    // Flag bits above the prefix are masked off. Example: 31, 154, 10 with prefix 5 decode to 31 +
    // 26 + 10 * 128 = 1337.
    value = value & maxPrefix;

    if (value < maxPrefix) {
      return value;
    }

    int offset = 0;
    int current;
    do {
      current = buffer.readByte() & 0XFF;
      value = value +  (current & 0x7F) * (1 << offset);
      offset += 7;
    } while ((current & 0x80) == 0x80);

    return value;
  }

  /**
   * Peeks a prefixed integer without consuming input.
   * @return {value, next offset} or null if incomplete
   */
  private static long[] peekInteger(FrameBuffer buffer, int pos, int end, int prefixBits) {
    // Reads without moving the buffer; returns null if the integer runs past end.
    if (pos >= end) {
      return null;
    }
    int maxPrefix = (1 << prefixBits) - 1;
    long value = buffer.byteAt(pos++) & maxPrefix;
    if (value < maxPrefix) {
      return new long[] {value, pos};
    }
    int offset = 0;
    int current;
    do {
      if (pos >= end) {
        return null;
      }
      current = buffer.byteAt(pos++) & 0xFF;
      value = value + ((long)(current & 0x7F) << offset);
      offset += 7;
    } while ((current & 0x80) == 0x80);
    return new long[] {value, pos};
  }

  /**
   * Returns the offset after a string literal at pos, or -1 if incomplete.
   */
  private static long skipString(FrameBuffer buffer, long pos, int end, int prefixBits) {
    // A -1 from an inner call passes through, so the chained calls for two strings fail as one.
    if (pos < 0) {
      return -1;
    }
    long[] r = peekInteger(buffer, (int)pos, end, prefixBits);
    // A string is complete only if all of its length-declared bytes are present.
    if (r == null || r[1] + r[0] > end) {
      return -1;
    }
    return r[1] + r[0];
  }

  /**
   * Checks whether a whole encoder instruction is buffered at the current position.
   */
  private static boolean isInstructionComplete(FrameBuffer buffer) {
    int pos = buffer.position();
    int end = pos + buffer.remaining();
    byte instruction = buffer.byteAt(pos);
    // Set Dynamic Table Capacity and Duplicate carry only a 5-bit integer.
    if ((instruction & 0xE0) == 0x20 || (instruction & 0xE0) == 0) {
      return peekInteger(buffer, pos, end, 5) != null;
    } else if ((instruction & 0x80) == 0x80) {
      long[] r = peekInteger(buffer, pos, end, 6);
      return r != null && skipString(buffer, r[1], end, 7) >= 0;
    } else if ((instruction & 0xC0) == 0x40) {
      return skipString(buffer, skipString(buffer, pos, end, 5), end, 7) >= 0;
    }
    return true;
  }
}
