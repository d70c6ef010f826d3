package RenvaLin;

import java.nio.charset.Charset;

/** The length-encoded strings of the MySQL protocol: a length-encoded byte count, then the bytes. */
final class PacketStrings {
  private PacketStrings() {
  }

  /** The string, or null for the NULL marker. */
  public static String readLengthEncodedString(PacketReader reader, Charset charset) {
    long n = reader.readLengthEncodedInt();
    if (n < 0) {
      return null;
    }
    return new String(reader.readBytes((int) n), charset);
  }

  /** Writes the string; null is written as the NULL marker (0xFB) of a text row. */
  public static void writeLengthEncodedString(PacketWriter writer, String value, Charset charset) {
    if (value == null) {
      writer.writeByte(0xFB);
      return;
    }
    byte[] b = value.getBytes(charset);
    writer.writeLengthEncodedInt(b.length);
    writer.writeBytes(b);
  }
}
