package RenvaLin;

import java.nio.charset.Charset;

/**
 * Reads the payload of a MySQL protocol packet: little-endian integers, length-encoded integers and
 * strings, NUL-terminated strings. Reading past the end throws a DecodeException.
 */
class PacketReader {
  private final byte[] data;
  private final int end;
  private int position;

  public PacketReader(byte[] data) {
    this(data, 0, data.length);
  }

  public PacketReader(byte[] data, int offset, int length) {
    this.data = data;
    this.position = offset;
    this.end = offset + length;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public int remaining() {
    return end - position;
  }

  private void need(int count) {
    if (count < 0 || position + count > end) {
      throw new DecodeException(1, "The packet ends before the value at offset " + position + ".");
    }
  }

  public byte readByte() {
    need(1);
    return data[position++];
  }

  /** A byte read as an unsigned value. */
  public int readUnsignedByte() {
    return readByte() & 0xFF;
  }

  public short readShort() {
    need(2);
    int v = (data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8;
    position += 2;
    return (short) v;
  }

  /** A 3-byte unsigned integer. */
  public int readMedium() {
    need(3);
    int v = (data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8 | (data[position + 2] & 0xFF) << 16;
    position += 3;
    return v;
  }

  public int readInt() {
    return (int) readLittleEndian(4);
  }

  public long readLong() {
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

  public byte[] readBytes(int count) {
    need(count);
    byte[] b = new byte[count];
    System.arraycopy(data, position, b, 0, count);
    position += count;
    return b;
  }

  /** The bytes up to the end of the packet. */
  public byte[] readRest() {
    return readBytes(remaining());
  }

  /** A length-encoded integer; -1 for the NULL marker (0xFB). */
  public long readLengthEncodedInt() {
    int first = readUnsignedByte();
    if (first < 0xFB) {
      return first;
    }
    switch (first) {
      case 0xFB:
        return -1;
      case 0xFC:
        return readShort() & 0xFFFF;
      case 0xFD:
        return readMedium();
      case 0xFE:
        return readLong();
      default:
        throw new DecodeException(1, "0xFF does not start a length-encoded integer.");
    }
  }

  /** A string that ends with a NUL byte (or with the packet). */
  public String readNullTerminatedString(Charset charset) {
    int start = position;
    while (position < end && data[position] != 0) {
      position++;
    }
    String s = new String(data, start, position - start, charset);
    if (position < end) {
      position++;
    }
    return s;
  }

  /** The float of 4 little-endian bytes. */
  public static float toFloat(byte[] b) {
    return Float.intBitsToFloat(new PacketReader(b).readInt());
  }

  /** The double of 8 little-endian bytes. */
  public static double toDouble(byte[] b) {
    return Double.longBitsToDouble(new PacketReader(b).readLong());
  }
}
