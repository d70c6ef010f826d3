/*
 * Holds chars in an array addressed through a fixed base offset. Callers can read and write single
 * chars, little-endian 16-bit and 32-bit values, and runs of chars; the multi-byte accessors treat
 * each char as one byte. beginMark and endMark return cursor objects placed just past the first
 * cnt slots, both translated into the shifted address space.
 */
package RenvaLin;

class CharBuffer
{
  private char[] data;
  private int offset;
  // Addresses passed to this buffer are shifted by this base value.
  public static int BASE_OFFSET = 5439552;

  public CharBuffer(int cnt)
  {
    // The array holds cnt slots plus 24 more. The marks sit at array index cnt and cnt + 12, so
    // each mark has 12 slots after it.
    data = new char[cnt + 12 + 12];
    offset = cnt;
  }

  public StructCursor beginMark()
  {
    return new StructCursor(this, offset + BASE_OFFSET);
  }

  public MemoryPointer endMark()
  {
    return new MemoryPointer(this, offset + BASE_OFFSET + 12);
  }

  public char[] readChars(int offset, int end)
  {
    // The second parameter is a count, not an end address: readChars(BASE_OFFSET + 2, 3) copies
    // array slots 2, 3 and 4.
    char[] chars = new char[end];
    for (int i = 0; i < end; i++)
    {
      chars[i] = this.data[(offset + i - BASE_OFFSET)];
    }
    return chars;
  }

  public void writeChars(int offset, char[] data)
  {
    for (int i = 0; i < data.length; i++)
    {
      this.data[(offset + i - BASE_OFFSET)] = data[i];
    }
  }

  public char readChar(int offset)
  {
    return this.data[(offset - BASE_OFFSET)];
  }

  public void writeChar(int offset, char data)
  {
    this.data[(offset - BASE_OFFSET)] = data;
  }

  // Reads four little-endian bytes as an unsigned 32-bit value.
  public long readInt(int offset)
  {
    char b0 = readChar(offset);
    char b1 = readChar(offset + 1);
    char b2 = readChar(offset + 2);

    char b3 = readChar(offset + 3);
    // The mask turns a negative int sum into its unsigned value. For example, bytes 0xFF, 0, 0,
    // 0x80 make the int 0x800000FF, which is negative, and the method returns 2147483903.
    int n = b3 << 24;
    int val = n + (b2 << 16) + (b1 << 8) + b0;
    return 0xFFFFFFFFL & val;
  }

  public void writeInt(int offset, long data)
  {
    char b3 = (char)(int)(data >>> 24 & 0xFF);
    char b2 = (char)(int)(data >>> 16 & 0xFF);
    char b1 = (char)(int)(data >>> 8 & 0xFF);
    char b0 = (char)(int)(data & 0xFF);
    writeChar(offset, b0);
    writeChar(offset + 1, b1);
    writeChar(offset + 2, b2);
    writeChar(offset + 3, b3);
  }

  public int readShort(int offset)
  {
    char b0 = readChar(offset);
    char b1 = readChar(offset + 1);
    int val = (b1 << 8) + b0;
    // Restricts the result to 16 bits, giving 0 to 65535.
    return 0xFFFF & val;
  }

  public void writeShort(int offset, int data)
  {
    // Only the low 16 bits of data are kept; 0x1234 writes 0x34 and then 0x12.
    char b1 = (char)(data >>> 8 & 0xFF);
    char b0 = (char)(data & 0xFF);
    writeChar(offset, b0);
    writeChar(offset + 1, b1);
  }
}
