package RenvaLin;

import java.util.Arrays;

/** A growing byte buffer. */
public class ByteArrayBuilder {
  private byte[] data = new byte[256];
  private int length;

  private void ensure(int more) {
    if (length + more > data.length) {
      data = Arrays.copyOf(data, Math.max(data.length * 2, length + more));
    }
  }

  public void append(byte[] b) {
    append(b, 0, b.length);
  }

  public void append(byte[] b, int offset, int count) {
    ensure(count);
    System.arraycopy(b, offset, data, length, count);
    length += count;
  }

  /** Appends the low 8 bits of b. */
  public void append(int b) {
    ensure(1);
    data[length++] = (byte) b;
  }

  public int length() {
    return length;
  }

  public byte[] toByteArray() {
    return Arrays.copyOf(data, length);
  }
}
