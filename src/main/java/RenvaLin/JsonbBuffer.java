package RenvaLin;

/** Reads MySQL binary JSON bytes: little-endian integers at a position within the value's bytes. */
class JsonbBuffer {
  private final byte[] data;
  private final int start;
  private final int end;
  private int position;

  public JsonbBuffer(byte[] data, int offset, int length) {
    this.data = data;
    this.start = offset;
    this.end = offset + length;
    this.position = offset;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    if (position < start || position > end) {
      throw new DecodeException(1, "JSON wrapper: offset " + (position - start) + " is outside the value.");
    }
    this.position = position;
  }

  private void need(int n) {
    if (position + n > end) {
      throw new DecodeException(1, "JSON wrapper: the value ends at offset " + (position - start) + ".");
    }
  }

  public byte readByte() {
    need(1);
    return data[position++];
  }

  public short readInt16() {
    return (short) readLittleEndian(2);
  }

  public int readInt32() {
    return (int) readLittleEndian(4);
  }

  public long readInt64() {
    return readLittleEndian(8);
  }

  private long readLittleEndian(int n) {
    need(n);
    long v = 0;
    for (int i = n - 1; i >= 0; i--) {
      v = (v << 8) | (data[position + i] & 0xFF);
    }
    position += n;
    return v;
  }

  public byte[] readBytes(int n) {
    need(n);
    byte[] b = new byte[n];
    System.arraycopy(data, position, b, 0, n);
    position += n;
    return b;
  }
}
