package RenvaLin;

import java.nio.charset.StandardCharsets;

/** The text encoding of the engine's output and of the feeds it fetches: UTF-8. */
public final class Encoding {
  private Encoding() {
  }

  public static byte[] toBytes(String s) {
    return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
  }

  public static String decode(byte[] data) {
    return data == null ? "" : new String(data, StandardCharsets.UTF_8);
  }
}
