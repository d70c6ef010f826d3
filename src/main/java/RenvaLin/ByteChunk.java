package RenvaLin;

/** A block of bytes read whole: the bytes and how many of them are data. */
class ByteChunk {
  private byte[] data = new byte[0];
  private int length;

  public void set(byte[] data, int length) {
    this.data = data == null ? new byte[0] : data;
    this.length = Math.max(0, Math.min(length, this.data.length));
  }

  public byte[] getData() {
    return data;
  }

  public int getLength() {
    return length;
  }

  /** The data bytes, copied. */
  public byte[] toByteArray() {
    byte[] b = new byte[length];
    System.arraycopy(data, 0, b, 0, length);
    return b;
  }
}
