package RenvaLin;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes bytes that arrive in pieces into text in the given charset (a fixed one overrides
 * it), handing the characters to the listener's onChars. Characters split between two
 * pieces are kept until the rest comes.
 */
public class TextDecoder {
  private final CharsetDecoder decoder;
  private final ResponseListener listener;
  private ByteBuffer pending;
  private final CharBuffer chars;

  public TextDecoder(int bufferSize, String charset, String overrideCharset, ResponseListener listener) {
    String name = !StringUtil.isEmpty(overrideCharset) ? overrideCharset : StringUtil.defaultIfEmpty(charset, "UTF-8");
    Charset cs;
    try {
      cs = Charset.forName(name.trim().replace("\"", ""));
    } catch (Exception e) {
      cs = Charset.forName("UTF-8");
    }
    this.decoder = cs.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    this.listener = listener;
    this.pending = ByteBuffer.allocate(Math.max(bufferSize, 16));
    this.chars = CharBuffer.allocate(Math.max(bufferSize, 16));
  }

  public void write(byte[] data, int offset, int length) throws Exception {
    if (pending.remaining() < length) {
      ByteBuffer bigger = ByteBuffer.allocate(pending.position() + length);
      pending.flip();
      bigger.put(pending);
      pending = bigger;
    }
    pending.put(data, offset, length);
    pending.flip();
    while (true) {
      chars.clear();
      java.nio.charset.CoderResult r = decoder.decode(pending, chars, false);
      chars.flip();
      if (chars.hasRemaining() && listener != null) {
        listener.onChars(chars.array(), 0, chars.limit());
      }
      if (!r.isOverflow()) {
        break;
      }
    }
    pending.compact();
  }

  /** Simple decoding of a whole byte array. */
  public String decode(byte[] data, int length) {
    try {
      return decoder.charset().newDecoder().decode(ByteBuffer.wrap(data, 0, length)).toString();
    } catch (Exception e) {
      return new String(data, 0, length, decoder.charset());
    }
  }
}
