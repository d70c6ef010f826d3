package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Reads an XML response as its text arrives (characters) and makes a record of each element
 * at one of its XPaths ("/Envelope/Body/GetListResponse/List"; names are matched without
 * prefixes, "*" matches any name, "/" is the root element). A record holds the element's
 * attributes by name, the text of the elements inside it by their path below it ("Fields/Field"),
 * the attributes of those as "path@name", and its own text as "#text". Each record goes to the
 * handler, through a context derived from the parser's, when its element ends; records whose
 * handler does not skip them are kept (getRecords).
 * Mode 1 makes records at the XPaths; mode 0 makes one record of the root element. A chunked
 * response may hold several documents one after another.
 */
public class ResponseParser3 implements CharacterHandler {
	private final Connection2 context;
	private ResponseHandler handler;
	private int mode = 1;
	private boolean chunked;
	private Hashtable headers = new Hashtable();
	private ArrayList<String> xpaths = new ArrayList<String>();
	private final Vector<AttributeReader> records = new Vector<AttributeReader>();

	private final StringBuilder buf = new StringBuilder();
	private final Vector<Frame> stack = new Vector<Frame>();
	private boolean rootDone;

	private static class Frame {
		String name;
		String path;
		AttributeReader record;
		String relPath;
		StringBuilder text = new StringBuilder();
	}

	public ResponseParser3(Connection2 context) {
		this.context = context == null ? new Connection2() : context;
	}

	public void setHandler(ResponseHandler handler) {
		this.handler = handler;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setChunked(boolean chunked) {
		this.chunked = chunked;
	}

	/** Values added to every record (name to value). */
	public void setHeaders(Hashtable headers) {
		this.headers = headers == null ? new Hashtable() : headers;
	}

	public void setXPaths(ArrayList<String> xpaths) {
		this.xpaths = xpaths == null ? new ArrayList<String>() : xpaths;
	}

	public Vector<AttributeReader> getRecords() {
		return records;
	}

	/** Whether the document element has been closed. */
	public boolean isDocumentEnded() {
		return rootDone;
	}

	@Override
	public void characters(char[] chars, int offset, int length) throws Exception {
		buf.append(chars, offset, length);
		int pos = 0;
		while (pos < buf.length()) {
			int next = step(pos);
			if (next < 0) {
				break;
			}
			pos = next;
		}
		buf.delete(0, pos);
	}

	/** Handles the token at pos; returns the position after it, or -1 when it is not complete yet. */
	private int step(int pos) throws ProviderException {
		char c = buf.charAt(pos);
		if (c != '<') {
			int lt = buf.indexOf("<", pos);
			if (lt < 0) {
				// keep a trailing entity that may not be complete
				int amp = buf.lastIndexOf("&");
				if (amp >= pos && buf.indexOf(";", amp) < 0) {
					if (amp == pos) return -1;
					text(buf.substring(pos, amp));
					return amp;
				}
				text(buf.substring(pos));
				return buf.length();
			}
			text(buf.substring(pos, lt));
			return lt;
		}
		if (startsWith(pos, "<!--")) {
			int end = buf.indexOf("-->", pos + 4);
			return end < 0 ? -1 : end + 3;
		}
		if (startsWith(pos, "<![CDATA[")) {
			int end = buf.indexOf("]]>", pos + 9);
			if (end < 0) return -1;
			rawText(buf.substring(pos + 9, end));
			return end + 3;
		}
		if (startsWith(pos, "<?")) {
			int end = buf.indexOf("?>", pos + 2);
			return end < 0 ? -1 : end + 2;
		}
		if (startsWith(pos, "<!")) {
			int depth = 0;
			for (int i = pos + 2; i < buf.length(); i++) {
				char d = buf.charAt(i);
				if (d == '[') depth++;
				else if (d == ']') depth--;
				else if (d == '>' && depth <= 0) return i + 1;
			}
			return -1;
		}
		// a tag: find its end outside quoted values
		char quote = 0;
		int end = -1;
		for (int i = pos + 1; i < buf.length(); i++) {
			char d = buf.charAt(i);
			if (quote != 0) {
				if (d == quote) quote = 0;
			} else if (d == '"' || d == '\'') {
				quote = d;
			} else if (d == '>') {
				end = i;
				break;
			}
		}
		if (end < 0) return -1;
		String tag = buf.substring(pos + 1, end);
		if (tag.startsWith("/")) {
			endElement(localName(tag.substring(1).trim()));
		} else {
			boolean empty = tag.endsWith("/");
			if (empty) tag = tag.substring(0, tag.length() - 1);
			startElement(tag);
			if (empty) endElement(stack.lastElement().name);
		}
		return end + 1;
	}

	/** Whether the text at pos starts with s; also true while the text there is a shorter start of s, so that the caller waits for more. */
	private boolean startsWith(int pos, String s) {
		return buf.length() - pos >= s.length() && buf.substring(pos, pos + s.length()).equals(s)
				|| (buf.length() - pos < s.length() && s.startsWith(buf.substring(pos)) && (s.length() > 2));
	}

	private void text(String raw) throws ProviderException {
		rawText(unescape(raw));
	}

	private void rawText(String t) {
		if (!stack.isEmpty()) {
			stack.lastElement().text.append(t);
		}
	}

	private void startElement(String tag) throws ProviderException {
		int i = 0;
		while (i < tag.length() && !Character.isWhitespace(tag.charAt(i))) i++;
		String name = localName(tag.substring(0, i));
		if (stack.isEmpty() && rootDone && !chunked) {
			// content after the document is not read
			stack.add(new Frame());
			stack.lastElement().name = name;
			stack.lastElement().path = "";
			return;
		}
		Frame parent = stack.isEmpty() ? null : stack.lastElement();
		Frame f = new Frame();
		f.name = name;
		f.path = (parent == null ? "" : parent.path) + "/" + name;
		if (parent != null && parent.record != null) {
			f.record = parent.record;
			f.relPath = parent.relPath.length() == 0 ? name : parent.relPath + "/" + name;
		} else if (parent != null && parent.path.length() == 0) {
			f.path = "";
		} else if (matches(f.path, parent == null)) {
			f.record = new AttributeReader();
			f.relPath = "";
		}
		if (f.record != null) {
			String prefix = f.relPath.length() == 0 ? "" : f.relPath + "@";
			parseAttributes(tag.substring(i), f.record, prefix);
		}
		stack.add(f);
	}

	private void endElement(String name) throws ProviderException {
		if (stack.isEmpty()) {
			throw new ProviderException("XmlParse", "Unexpected end tag </" + name + ">.");
		}
		Frame f = stack.remove(stack.size() - 1);
		if (!f.name.equals(name)) {
			throw new ProviderException("XmlParse", "The end tag </" + name + "> does not close <" + f.name + ">.");
		}
		String text = f.text.toString().trim();
		if (f.record != null) {
			if (f.relPath.length() == 0) {
				if (text.length() > 0) f.record.add("#text", text);
				emit(f.record);
			} else if (text.length() > 0) {
				f.record.add(f.relPath, text);
			}
		}
		if (stack.isEmpty()) {
			rootDone = true;
		}
	}

	private void emit(AttributeReader record) throws ProviderException {
		for (Object o : headers.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			record.set(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
		}
		Connection2 ctx = context.derive(record);
		if (handler != null) {
			handler.handle(ctx);
		}
		if (!ctx.isSkipped()) {
			records.add(record);
		}
	}

	private boolean matches(String path, boolean root) {
		if (mode == 0) {
			return root;
		}
		for (String xp : xpaths) {
			if (xp == null) continue;
			if (xp.equals("/")) {
				if (root) return true;
				continue;
			}
			String[] want = StringUtil2.split(xp, "/", true, true);
			String[] have = StringUtil2.split(path, "/", true, true);
			if (want.length != have.length) continue;
			boolean ok = true;
			for (int i = 0; i < want.length && ok; i++) {
				String w = localName(want[i]);
				ok = w.equals("*") || w.equals(have[i]);
			}
			if (ok) return true;
		}
		return false;
	}

	private static void parseAttributes(String s, AttributeReader record, String prefix) throws ProviderException {
		int i = 0;
		int n = s.length();
		while (i < n) {
			while (i < n && Character.isWhitespace(s.charAt(i))) i++;
			if (i >= n) break;
			int eq = s.indexOf('=', i);
			if (eq < 0) throw new ProviderException("XmlParse", "Bad attribute in <" + s + ">.");
			String name = s.substring(i, eq).trim();
			int q = eq + 1;
			while (q < n && Character.isWhitespace(s.charAt(q))) q++;
			if (q >= n || (s.charAt(q) != '"' && s.charAt(q) != '\'')) throw new ProviderException("XmlParse", "Unquoted attribute " + name + ".");
			int close = s.indexOf(s.charAt(q), q + 1);
			if (close < 0) throw new ProviderException("XmlParse", "Unclosed attribute " + name + ".");
			if (!name.equals("xmlns") && !name.startsWith("xmlns:")) {
				record.set(prefix + localName(name), unescape(s.substring(q + 1, close)));
			}
			i = close + 1;
		}
	}

	private static String localName(String name) {
		int colon = name.indexOf(':');
		return colon < 0 ? name : name.substring(colon + 1);
	}

	/** Replaces the predefined entities and character references. */
	static String unescape(String s) throws ProviderException {
		if (s.indexOf('&') < 0) return s;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) {
				sb.append(c);
				i++;
				continue;
			}
			String ent = s.substring(i + 1, semi);
			if (ent.equals("lt")) sb.append('<');
			else if (ent.equals("gt")) sb.append('>');
			else if (ent.equals("amp")) sb.append('&');
			else if (ent.equals("quot")) sb.append('"');
			else if (ent.equals("apos")) sb.append('\'');
			else if (ent.startsWith("#x") || ent.startsWith("#X")) sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
			else if (ent.startsWith("#")) sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
			else throw new ProviderException("XmlParse", "Unknown entity &" + ent + ";.");
			i = semi + 1;
		}
		return sb.toString();
	}
}
