package RenvaLin;

import java.nio.charset.Charset;

/**
 * Builds the payload of a MySQL protocol packet: little-endian integers, length-encoded integers
 * and strings. toPacket frames the payload with the 4-byte header (length and sequence id).
 */
class PacketWriter {
  protected byte[] buffer;
  protected int length;

  public PacketWriter() {
    this(256);
  }

  public PacketWriter(int capacity) {
    buffer = new byte[Math.max(capacity, 16)];
  }

  protected void ensure(int more) {
    if (length + more > buffer.length) {
      byte[] bigger = new byte[Math.max(buffer.length * 2, length + more)];
      System.arraycopy(buffer, 0, bigger, 0, length);
      buffer = bigger;
    }
  }

  /** The number of bytes written. */
  public int length() {
    return length;
  }

  public void reset() {
    length = 0;
  }

  public void writeByte(int b) {
    ensure(1);
    buffer[length++] = (byte) b;
  }

  public void writeShort(int v) {
    writeLittleEndian(v, 2);
  }

  /** A 3-byte integer. */
  public void writeMedium(int v) {
    writeLittleEndian(v, 3);
  }

  public void writeInt(int v) {
    writeLittleEndian(v, 4);
  }

  public void writeLong(long v) {
    writeLittleEndian(v, 8);
  }

  private void writeLittleEndian(long v, int n) {
    ensure(n);
    StringUtil2.writeLongLittleEndian(v, buffer, length, n);
    length += n;
  }

  public void writeFloat(float v) {
    writeInt(Float.floatToIntBits(v));
  }

  public void writeDouble(double v) {
    writeLong(Double.doubleToLongBits(v));
  }

  public void writeBytes(byte[] b) {
    writeBytes(b, 0, b.length);
  }

  public void writeBytes(byte[] b, int offset, int count) {
    ensure(count);
    System.arraycopy(b, offset, buffer, length, count);
    length += count;
  }

  /** A length-encoded integer: one byte below 251, else a marker and 2, 3 or 8 bytes. */
  public void writeLengthEncodedInt(long v) {
    if (v >= 0 && v < 0xFB) {
      writeByte((int) v);
    } else if (v >= 0 && v < 0x10000) {
      writeByte(0xFC);
      writeShort((int) v);
    } else if (v >= 0 && v < 0x1000000) {
      writeByte(0xFD);
      writeMedium((int) v);
    } else {
      writeByte(0xFE);
      writeLong(v);
    }
  }

  public void writeNullTerminatedString(String s, Charset charset) {
    if (s != null) {
      writeBytes(s.getBytes(charset));
    }
    writeByte(0);
  }

  public byte[] toByteArray() {
    byte[] b = new byte[length];
    System.arraycopy(buffer, 0, b, 0, length);
    return b;
  }

  /** The payload framed as one packet of the sequence id (payloads of 16 MB and more are split). */
  public byte[] toPacket(int sequenceId) {
    PacketWriter out = new PacketWriter(length + 8);
    int offset = 0;
    do {
      int chunk = Math.min(length - offset, 0xFFFFFF);
      out.writeMedium(chunk);
      out.writeByte(sequenceId++);
      out.writeBytes(buffer, offset, chunk);
      offset += chunk;
      if (chunk < 0xFFFFFF) {
        break;
      }
    } while (true);
    return out.toByteArray();
  }
}
