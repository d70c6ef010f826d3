package RenvaLin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** How a text file is encoded: its character set and whether it starts with a byte order mark. */
public final class FileEncoding {
  /** UTF-8 without a byte order mark. */
  public static final FileEncoding DEFAULT = new FileEncoding(StandardCharsets.UTF_8, false);
  /** UTF-8 with a byte order mark. */
  public static final FileEncoding UTF8_BOM = new FileEncoding(StandardCharsets.UTF_8, true);

  private final Charset charset;
  private final boolean bom;

  public FileEncoding(Charset charset, boolean bom) {
    this.charset = charset;
    this.bom = bom;
  }

  public Charset getCharset() {
    return charset;
  }

  /** The bytes of the text in this encoding, with the byte order mark when it has one. */
  public byte[] encode(String text) {
    String s = bom ? "\uFEFF" + text : text;
    return s.getBytes(charset);
  }
}
