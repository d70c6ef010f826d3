package RenvaLin;

import java.nio.charset.Charset;

/**
 * Encodes the strings written to it in a character set and passes the bytes on to a ByteWriter3
 * in blocks of BLOCK bytes (a multiple of 16, so that a block hasher sees whole blocks); finish()
 * passes on the rest. A surrogate pair split over two writes is encoded as one character.
 */
public class CharsetWriter {
  public static final int BLOCK = 8192;

  private final Charset charset;
  private final ByteWriter3 out;
  private final byte[] buffer = new byte[BLOCK];
  private int count;
  private char pendingHigh;

  public CharsetWriter(String encoding, ByteWriter3 out) {
    this.charset = Charset.forName(encoding);
    this.out = out;
  }

  public void write(String text) throws Exception {
    if (text == null || text.length() == 0) {
      return;
    }
    if (pendingHigh != 0) {
      text = pendingHigh + text;
      pendingHigh = 0;
    }
    if (Character.isHighSurrogate(text.charAt(text.length() - 1))) {
      pendingHigh = text.charAt(text.length() - 1);
      text = text.substring(0, text.length() - 1);
    }
    put(text.getBytes(charset));
  }

  /** Passes on what is buffered, including a lone high surrogate left by the last write. */
  public void finish() throws Exception {
    if (pendingHigh != 0) {
      put(String.valueOf(pendingHigh).getBytes(charset));
      pendingHigh = 0;
    }
    if (count > 0) {
      out.write(buffer, 0, count);
      count = 0;
    }
  }

  private void put(byte[] bytes) throws Exception {
    int off = 0;
    while (off < bytes.length) {
      int n = Math.min(BLOCK - count, bytes.length - off);
      System.arraycopy(bytes, off, buffer, count, n);
      count += n;
      off += n;
      if (count == BLOCK) {
        out.write(buffer, 0, count);
        count = 0;
      }
    }
  }
}
