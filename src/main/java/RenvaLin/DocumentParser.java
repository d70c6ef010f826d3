package RenvaLin;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A markup tokenizer: splits an XML or HTML-like document into text, document type and element
 * tokens and passes them to its callback; parse returns the text of the document without its
 * markup. Comments and processing instructions are skipped.
 *
 * Settings (refused while a document is parsed): strict (end tags must match, every element must
 * be closed, a '<' must start a complete tag; otherwise stray end tags are dropped and a '<' that
 * starts no tag is text), mode (MODE_ALL, MODE_ELEMENTS: no text tokens, MODE_TEXT: no element
 * tokens), prefix (when set, only elements of that namespace prefix are reported) and limit (the
 * most tokens a document may have, 0 for no limit). parse refuses to run while the owner is
 * configuring the parser.
 */
public class DocumentParser {
  public static final int MODE_ALL = 0;
  public static final int MODE_ELEMENTS = 1;
  public static final int MODE_TEXT = 2;

  public static final int START_TAG = 1;
  public static final int END_TAG = 2;
  public static final int EMPTY_TAG = 3;

  /** Set by the owner while it applies its settings. */
  public boolean configuring;

  private final ParserCallback callback;
  private final Object owner;
  private boolean strict = true;
  private int mode = MODE_ALL;
  private String prefix = "";
  private int limit;
  private boolean parsing;

  private int tokens;
  private Vector<String> open;
  private StringBuilder text;

  public DocumentParser(ParserCallback callback, Object owner) {
    this.callback = callback;
    this.owner = owner;
  }

  public Object getOwner() {
    return owner;
  }

  public void setStrict(boolean strict) {
    checkIdle();
    this.strict = strict;
  }

  public void setMode(int mode) {
    checkIdle();
    if (mode < MODE_ALL || mode > MODE_TEXT) {
      throw new CompressionException(121, "Invalid parser mode: " + mode);
    }
    this.mode = mode;
  }

  public void setPrefix(String prefix) {
    checkIdle();
    this.prefix = prefix == null ? "" : prefix;
  }

  public void setLimit(int limit) {
    checkIdle();
    if (limit < 0) {
      throw new CompressionException(121, "Invalid token limit: " + limit);
    }
    this.limit = limit;
  }

  private void checkIdle() {
    if (parsing) {
      throw new CompressionException(121, "The parser settings cannot be changed while a document is parsed.");
    }
  }

  /** Parses the document, reporting its tokens; returns its text. */
  public String parse(String doc) {
    if (configuring) {
      throw new CompressionException(121, "The parser is being configured.");
    }
    if (parsing) {
      throw new CompressionException(121, "The parser is already parsing a document.");
    }
    parsing = true;
    tokens = 0;
    open = new Vector<String>();
    text = new StringBuilder();
    try {
      int i = 0;
      int n = doc == null ? 0 : doc.length();
      while (i < n) {
        int lt = doc.indexOf('<', i);
        if (lt < 0) {
          text(decode(doc.substring(i)));
          break;
        }
        if (lt > i) {
          text(decode(doc.substring(i, lt)));
        }
        i = markup(doc, lt);
      }
      if (strict && !open.isEmpty()) {
        throw new CompressionException(121, "The element '" + open.lastElement() + "' is not closed.");
      }
      return text.toString();
    } finally {
      parsing = false;
    }
  }

  /** Reads the markup at lt and returns the position after it. */
  private int markup(String doc, int lt) {
    if (doc.startsWith("<!--", lt)) {
      return end(doc, lt, "-->");
    }
    if (doc.startsWith("<![CDATA[", lt)) {
      int close = doc.indexOf("]]>", lt);
      if (close < 0) {
        return malformed(doc, lt);
      }
      text(doc.substring(lt + 9, close));
      return close + 3;
    }
    if (doc.startsWith("<?", lt)) {
      return end(doc, lt, "?>");
    }
    if (doc.regionMatches(true, lt, "<!DOCTYPE", 0, 9)) {
      int close = doc.indexOf('>', lt);
      if (close < 0) {
        return malformed(doc, lt);
      }
      if (count()) {
        callback.onDocumentType(doc.substring(lt + 9, close).trim().getBytes(StandardCharsets.UTF_8));
      }
      return close + 1;
    }
    boolean endTag = doc.startsWith("</", lt);
    int start = lt + (endTag ? 2 : 1);
    int p = start;
    while (p < doc.length() && isNameChar(doc.charAt(p))) {
      p++;
    }
    int close = tagEnd(doc, p);
    if (p == start || close < 0) {
      return malformed(doc, lt);
    }
    String name = doc.substring(start, p);
    String attrs = doc.substring(p, close).trim();
    int kind = START_TAG;
    if (endTag) {
      kind = END_TAG;
      attrs = "";
    } else if (attrs.endsWith("/")) {
      kind = EMPTY_TAG;
      attrs = attrs.substring(0, attrs.length() - 1).trim();
    }
    int depth;
    if (kind == END_TAG) {
      int at = open.lastIndexOf(name);
      if (at < 0 || (strict && at != open.size() - 1)) {
        if (strict) {
          throw new CompressionException(121, "Unexpected end tag '" + name + "'"
              + (open.isEmpty() ? "." : ", '" + open.lastElement() + "' is open."));
        }
        return close + 1;
      }
      depth = at + 1;
      open.setSize(at);
    } else {
      depth = open.size() + 1;
      if (kind == START_TAG) {
        open.add(name);
      }
    }
    int colon = name.indexOf(':');
    String elementPrefix = colon < 0 ? "" : name.substring(0, colon);
    if (count() && mode != MODE_TEXT && (prefix.length() == 0 || prefix.equals(elementPrefix))) {
      callback.onElement(tokens, name, depth, attrs, elementPrefix, name.substring(colon + 1), kind);
    }
    return close + 1;
  }

  private int end(String doc, int lt, String terminator) {
    int close = doc.indexOf(terminator, lt);
    return close < 0 ? malformed(doc, lt) : close + terminator.length();
  }

  /** A '<' that starts no complete tag: an error when strict, else the character as text. */
  private int malformed(String doc, int lt) {
    if (strict) {
      throw new CompressionException(121, "Malformed markup at offset " + lt + ".");
    }
    text("<");
    return lt + 1;
  }

  /** The position of the '>' that ends a tag whose name ends at p (quoted values may hold '>'). */
  private static int tagEnd(String doc, int p) {
    char quote = 0;
    for (; p < doc.length(); p++) {
      char c = doc.charAt(p);
      if (quote != 0) {
        if (c == quote) {
          quote = 0;
        }
      } else if (c == '"' || c == '\'') {
        quote = c;
      } else if (c == '>') {
        return p;
      } else if (c == '<') {
        return -1;
      }
    }
    return -1;
  }

  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == ':' || c == '_' || c == '-' || c == '.';
  }

  private void text(String s) {
    if (s.length() == 0) {
      return;
    }
    text.append(s);
    if (count() && mode != MODE_ELEMENTS) {
      callback.onText(tokens, s);
    }
  }

  /** Counts a token against the limit. */
  private boolean count() {
    tokens++;
    if (limit > 0 && tokens > limit) {
      throw new CompressionException(121, "The document has more than " + limit + " tokens.");
    }
    return callback != null;
  }

  /** Decodes the predefined and numeric character references; others stay as they are. */
  static String decode(String s) {
    int amp = s.indexOf('&');
    if (amp < 0) {
      return s;
    }
    StringBuilder sb = new StringBuilder(s.length());
    int i = 0;
    while (amp >= 0) {
      sb.append(s, i, amp);
      int semi = s.indexOf(';', amp);
      String ref = semi < 0 ? null : s.substring(amp + 1, semi);
      String value = ref == null ? null : reference(ref);
      if (value == null) {
        sb.append('&');
        i = amp + 1;
      } else {
        sb.append(value);
        i = semi + 1;
      }
      amp = s.indexOf('&', i);
    }
    return sb.append(s.substring(i)).toString();
  }

  private static String reference(String ref) {
    switch (ref) {
      case "lt": return "<";
      case "gt": return ">";
      case "amp": return "&";
      case "quot": return "\"";
      case "apos": return "'";
      default:
        try {
          if (ref.startsWith("#x") || ref.startsWith("#X")) {
            return new String(Character.toChars(Integer.parseInt(ref.substring(2), 16)));
          }
          if (ref.startsWith("#")) {
            return new String(Character.toChars(Integer.parseInt(ref.substring(1))));
          }
        } catch (IllegalArgumentException e) {
          return null;
        }
        return null;
    }
  }
}
