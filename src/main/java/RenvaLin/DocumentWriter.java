package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Takes the bytes of an XML response as they arrive: copies them to the output stream, if one
 * is set, and hands them, decoded, to the character handler. The charset is the one of a byte
 * order mark or of the XML declaration, else UTF-8; a character split between two writes is
 * kept until its last byte comes.
 */
public class DocumentWriter {
	private final OutputStream out;
	private final CharacterHandler handler;
	private CharsetDecoder decoder;
	private final ByteArrayOutputStream head = new ByteArrayOutputStream();
	private ByteBuffer pending = ByteBuffer.allocate(0);

	public DocumentWriter(OutputStream out, CharacterHandler handler) {
		this.out = out;
		this.handler = handler;
	}

	public void write(byte[] data, int offset, int length) throws Exception {
		if (out != null) {
			out.write(data, offset, length);
		}
		if (handler == null) {
			return;
		}
		if (decoder == null) {
			head.write(data, offset, length);
			byte[] h = head.toByteArray();
			Charset cs = detect(h);
			if (cs == null) {
				return;
			}
			decoder = cs.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
			int skip = bomLength(h);
			decode(h, skip, h.length - skip);
			return;
		}
		decode(data, offset, length);
	}

	/** Hands on what is still held back (a head too short to decide its charset). */
	public void flush() throws Exception {
		if (decoder == null && head.size() > 0) {
			byte[] h = head.toByteArray();
			decoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPLACE);
			decode(h, bomLength(h), h.length - bomLength(h));
		}
	}

	private void decode(byte[] data, int offset, int length) throws Exception {
		ByteBuffer in = ByteBuffer.allocate(pending.remaining() + length);
		in.put(pending).put(data, offset, length).flip();
		CharBuffer chars = CharBuffer.allocate(in.remaining() + 1);
		decoder.decode(in, chars, false);
		pending = in.slice();
		chars.flip();
		if (chars.hasRemaining()) {
			handler.characters(chars.array(), 0, chars.remaining());
		}
	}

	private static int bomLength(byte[] h) {
		if (h.length >= 3 && (h[0] & 0xFF) == 0xEF && (h[1] & 0xFF) == 0xBB && (h[2] & 0xFF) == 0xBF) return 3;
		if (h.length >= 2 && (((h[0] & 0xFF) == 0xFE && (h[1] & 0xFF) == 0xFF) || ((h[0] & 0xFF) == 0xFF && (h[1] & 0xFF) == 0xFE))) return 2;
		return 0;
	}

	/** The charset of the document head, or null while the head is too short to tell. */
	private static Charset detect(byte[] h) {
		if (h.length < 2) return null;
		if ((h[0] & 0xFF) == 0xFE && (h[1] & 0xFF) == 0xFF) return StandardCharsets.UTF_16BE;
		if ((h[0] & 0xFF) == 0xFF && (h[1] & 0xFF) == 0xFE) return StandardCharsets.UTF_16LE;
		if (h.length >= 3 && bomLength(h) == 3) return StandardCharsets.UTF_8;
		String ascii = new String(h, StandardCharsets.ISO_8859_1);
		if (!"<?xml".startsWith(ascii.substring(0, Math.min(5, ascii.length()))) ) return StandardCharsets.UTF_8;
		if (ascii.length() < 5) return null;
		int end = ascii.indexOf("?>");
		if (end < 0) return h.length > 1024 ? StandardCharsets.UTF_8 : null;
		String decl = ascii.substring(0, end);
		int e = decl.indexOf("encoding");
		if (e < 0) return StandardCharsets.UTF_8;
		int q = e + 8;
		while (q < decl.length() && (decl.charAt(q) == ' ' || decl.charAt(q) == '=')) q++;
		if (q >= decl.length()) return StandardCharsets.UTF_8;
		char quote = decl.charAt(q);
		int close = decl.indexOf(quote, q + 1);
		if (close < 0) return StandardCharsets.UTF_8;
		try {
			return Charset.forName(decl.substring(q + 1, close));
		} catch (Exception ex) {
			return StandardCharsets.UTF_8;
		}
	}
}
