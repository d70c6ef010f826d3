package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** A growing byte buffer. */
public class BinaryData {
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();

  public void append(byte[] bytes) {
    data.write(bytes, 0, bytes.length);
  }

  public void append(byte[] bytes, int offset, int length) {
    data.write(bytes, offset, length);
  }

  public int size() {
    return data.size();
  }

  public int length() {
    return data.size();
  }

  public byte[] getBytes() {
    return data.toByteArray();
  }

  public byte[] toByteArray() {
    return data.toByteArray();
  }

  /** The bytes as UTF-8 text. */
  public String getText() {
    return new String(data.toByteArray(), StandardCharsets.UTF_8);
  }

  /** The bytes as UTF-8 text, as getText. */
  @Override
  public String toString() {
    return getText();
  }

  public void reset() {
    data.reset();
  }
}
