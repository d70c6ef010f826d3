/*
 * Decodes a tag-4 record whose content arrives either as one run of bytes or as nested blocks, and
 * encodes it back. parse takes one of three paths: a zero-terminated form that scans nested blocks
 * until decoded is set; a definite-length form that either scans nested blocks up to offset plus
 * maxLength or copies maxLength bytes at once; and a fallback that streams whatever bytes are
 * available into the sink, counting them in pending. Each block goes to the sink when one is set,
 * otherwise it is appended to data.
 */
package RenvaLin;

/**
 * <p>
 * A data record whose content may arrive in blocks, optionally streamed to a sink.
 * </p>
 */
class BlockDataReader extends OctetStringRecord {
  ByteSink sink = null;
  /**
   * Bytes already written to the sink by the streaming branch of parse; that branch finishes once
   * this reaches maxLength.
   */
  int pending = 0;

  public BlockDataReader() {
    super();
    this.tag = 4;
  }

  /**
   * Constructor.
   */
  public BlockDataReader(ByteSink sink) {
    super();
    this.tag = 4;
    this.sink = sink;
    this.pending = 0;
  }

  // Serialization

  @Override
  public void encode(ByteWriter writer) throws CompressionException {
    // With no data, writes only a constructed header (tag with bit 0x20) set to indefinite length
    // around empty content.
    if (data.length == 0) {
      ByteWriter build = new ByteWriter();
      build.setDefiniteLength(false);
      build.wrap(tag | 0x20);
      writer.write(build.toByteArray());
    } else {
      super.encode(writer);
    }
  }

  @Override
  protected int parse(byte[] buffer, int offset) {
    int current, count = 0;
    if (zeroTerminated) {
      while (!decoded) {
        ready = false;
        current = scan(buffer, offset);
        zeroTerminated = true;
        if (decoded) break;
        if (!ready) {
          ready = true;
          return offset;
        }
        if (decoded) break;

        // Stops when the block's flags are not positive or its maxLength bytes would reach the
        // buffer's end, returning offset, the end of the last block consumed.
        if (flags <= 0 || current + maxLength >= buffer.length) {
          return offset;
        }
        // read from the current offset
        if (this.sink != null) {
          sink.write(buffer, current, maxLength);
        } else {
          // Grows data by one block: 10 bytes held plus a 6-byte block gives a 16-byte array with
          // the block starting at index 10.
          byte[] previous = StringUtil2.copy(data);
          data = new byte[previous.length + maxLength];
          System.arraycopy(previous, 0, data, 0, previous.length);
          System.arraycopy(buffer, current, data, previous.length, maxLength);
        }
        offset = current + maxLength;
      }
    } else if (ready && offset + maxLength <= buffer.length) {
      // block-structured content: scan the nested blocks within this record
      if ((flags & 0x20) == 0x20) {
        // count marks the end of this record's content, offset plus maxLength; nested blocks are
        // read only while offset stays below it.
        count += offset + maxLength;
        while (!decoded && offset < count) {
          ready = false;
          current = scan(buffer, offset);
          if (decoded || current > count) break;
          if (!ready) {
            ready = true;
            break;
          }
          if (flags <= 0 || current + maxLength > buffer.length) {
            break;
          }
          // read from the current offset
          if (sink != null) {
            sink.write(buffer, current, maxLength);
          } else {
            byte[] previous = StringUtil2.copy(data);
            data = new byte[previous.length + maxLength];
            System.arraycopy(previous, 0, data, 0, previous.length);
            System.arraycopy(buffer, current, data, previous.length, maxLength);
          }
          offset = current + maxLength;
        }
        // Set decoded and return count even when the loop broke early, so this branch never
        // reaches finishDecode.
        this.decoded = true;
        return count;
      } else {
        if (this.sink != null) {
          sink.write(buffer, offset, maxLength);
        } else {
          this.data = StringUtil2.subArray(buffer, offset, maxLength);
        }
        offset += maxLength;
      }
    } else {
      if (!ready || sink == null) return offset;
      // we have the header already; add all bytes readable from the buffer
      count = Math.min(maxLength - pending, buffer.length - offset);
      sink.write(buffer, offset, count);
      offset += count;
      pending += count;
      if (pending < maxLength) return offset;
    }
    return finishDecode(buffer, offset);
  }
}
