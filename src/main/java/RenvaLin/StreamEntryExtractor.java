package RenvaLin;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * This context supports extracting the target entry.
 */
class StreamEntryExtractor extends PackageContext {

  /** The buffer to keep the extracted data. */
  private ByteBuffer buffer;


  /**
   * Instantiate a new one if needed.
   * @param zipInput Opened zip input instance.
   */
  public StreamEntryExtractor(ZipInput zipInput) {
    super(zipInput);
  }

  @Override
  public void open(String name) {
    super.open(name);

    boolean found = false;
    for (int i = 0, n = session.getEntryCount(); i < n; i++) {
      String entryName = session.getEntryName(i);
      if (!StringUtil.equalsIgnoreCase(name, entryName)) {
        continue;
      }

      session.setEntryPosition(i, session.getEntryPosition(i));
      if (session.getEntrySize(i) > Integer.MAX_VALUE) {
        throw new RuntimeException(
          "The CXLSXStreamExtractor does not support the size is over than Int.MAX");
      }

      buffer = ByteBuffer.allocateDirect((int)session.getEntrySize(i));

      session.openEntry(name);
      found = true;
      break;
    }

    if (!found) {
      throw new RuntimeException("The entry does not found. Entry:" + name);
    }
  }

  @Override
  public boolean hasNextChunk() {
    return fillChunk();
  }

  /**
   * Try to fill in the current chunk.
   * @return If the next chunk existed.
  */
  private boolean fillChunk() {
    byte[] chunk = null;
    byte[] wrk = new byte[4096];
    int rtn = -1;

    if (buffer != null && buffer.remaining() > 0) {
      rtn = buffer.remaining() < wrk.length ? buffer.remaining() : wrk.length;
      buffer.get(wrk, 0, rtn);

      // If there is a truncated piece in the previous chunk, append the wrk.
      if (pending != null) {
        chunk = new byte[rtn + pending.length];
        System.arraycopy(pending, 0, chunk, 0, pending.length);
        System.arraycopy(wrk, 0, chunk, pending.length, rtn);
        pending = null;
      } else {
        chunk = Arrays.copyOf(wrk, rtn);
      }
    }

    if (chunk == null || chunk.length <= 0) { // If not chunk to read.
      super.flipBuffer(0); // passes on the truncated piece that is left
      closeBuffer();
      return false;
    }

    DelimiterScanner scanner = new DelimiterScanner(chunk);
    while (scanner.advance()) {
      consumer.accept(scanner.currentToken());
    }

    pending = scanner.currentBytes();

    return (rtn != -1);
  }

  @Override
  public void close() {
    if (session != null) {
      closeBuffer();
    }
  }

  public int readInto(byte[] buf, int offset, int length) {
    int rtn = -1;
    if (buffer != null && buffer.remaining() > 0) {
      rtn = buffer.remaining() < length ? buffer.remaining() : length;
      buffer.get(buf, offset, rtn);
    }
    return rtn;
  }

  @Override
  public void writeChunk(byte[] buf, String cellStart, long totalCellCount, int cellCount) {
    if (buffer != null && buf != null) {
      buffer.put(buf, 0, buf.length);
    }
  }

  @Override
  public void flipBuffer(int totalChunk) {
    if (buffer == null) {
      return;
    }

    buffer.flip();
  }

  private void closeBuffer() {
    try {
      if (buffer != null) {
        buffer.clear();
        buffer = null;
      }
    } catch (Exception e) {
      throw new RuntimeException("Closing CXLSXStreamExtractor is failed.", e);
    }
  }
}
