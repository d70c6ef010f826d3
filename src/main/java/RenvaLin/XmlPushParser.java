package RenvaLin;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The XML reader of an XmlWriter: it reads XML text fed to it in pieces (feed) and fires the events
 * of what it finds on its owner (a ProcessorHook): attributes (fireAttribute, when the attribute
 * event is on), namespace declarations, character data (fireCharacters; white space only when
 * preserved), CDATA (fireData), comments, the document type and its entity declarations, unknown
 * entities, the text of each element that ends (fireValue) and errors (fireError, then a
 * CompressionException). It keeps the element stack, the namespaces in scope and the xpaths seen.
 */
public class XmlPushParser {
  private final Object owner;
  private final StringBuilder pending = new StringBuilder();
  private final StringBuilder contents = new StringBuilder();
  private final Stack<String> elements = new Stack<String>();
  private final Stack<StringBuilder> texts = new Stack<StringBuilder>();
  private final Stack<Hashtable<String, String>> namespaces = new Stack<Hashtable<String, String>>();
  private final Hashtable<String, Boolean> xpaths = new Hashtable<String, Boolean>();
  private final Hashtable<String, String> entities = new Hashtable<String, String>();
  private String documentType = "";
  private String encoding = "";
  private String rawText = "";
  private String endOfLine = "\r\n";
  private int offset;
  private boolean escaping = true;
  private boolean autoFlush = true;
  private boolean bufferMode;
  private boolean ignoreBadAttributePrefixes = true;
  private boolean ignoreBadElementPrefixes = true;
  private boolean cacheContent;
  private boolean resolveXPathOnSet;
  private String customNamespace = "";
  private boolean preserveWhitespace;
  private boolean allowLeadingDigit;
  private boolean flushOnEOL;
  private String extraSpaceChars = "";
  private String extraNameChars = "";
  private boolean includeElementPrefix = true;
  private boolean disableEvalEntityEvent;
  private boolean fireAttributeEvent = true;
  private int stringProcessingOptions;

  public XmlPushParser(Object owner, Object key) {
    this.owner = owner;
    reset();
  }

  private ProcessorHook hook() {
    return owner instanceof ProcessorHook ? (ProcessorHook) owner : null;
  }

  public void reset() {
    pending.setLength(0);
    contents.setLength(0);
    elements.clear();
    texts.clear();
    namespaces.clear();
    Hashtable<String, String> base = new Hashtable<String, String>();
    base.put("xml", "http://www.w3.org/XML/1998/namespace");
    namespaces.push(base);
    xpaths.clear();
    entities.clear();
    documentType = "";
    encoding = "";
    rawText = "";
    offset = 0;
  }

  // ---- settings

  public void setEscaping(boolean escaping) {
    this.escaping = escaping;
  }

  public void setAutoFlush(boolean autoFlush) {
    this.autoFlush = autoFlush;
  }

  /** Buffer mode keeps the text read (getXContents). */
  public void setBufferMode(boolean bufferMode) {
    this.bufferMode = bufferMode;
  }

  public void setEndOfLine(String eol) throws CompressionException {
    if (eol == null || eol.length() == 0 || eol.length() > 2) {
      throw new CompressionException(206, "Invalid end of line.");
    }
    this.endOfLine = eol;
  }

  public boolean getIgnoreBadAttributePrefixes() {
    return ignoreBadAttributePrefixes;
  }

  public void setIgnoreBadAttributePrefixes(boolean v) {
    ignoreBadAttributePrefixes = v;
  }

  public boolean getIgnoreBadElementPrefixes() {
    return ignoreBadElementPrefixes;
  }

  public void setIgnoreBadElementPrefixes(boolean v) {
    ignoreBadElementPrefixes = v;
  }

  public boolean getCacheContent() {
    return cacheContent;
  }

  public void setCacheContent(boolean v) {
    cacheContent = v;
  }

  public boolean getResolveXPathOnSet() {
    return resolveXPathOnSet;
  }

  public void setResolveXPathOnSet(boolean v) {
    resolveXPathOnSet = v;
  }

  /** The namespace of elements without a prefix when no default namespace is declared. */
  public void setCustomNamespace(String uri) {
    customNamespace = uri == null ? "" : uri;
  }

  public boolean getPreserveWhitespace() {
    return preserveWhitespace;
  }

  public void setPreserveWhitespace(boolean v) {
    preserveWhitespace = v;
  }

  public boolean getAllowLeadingDigit() {
    return allowLeadingDigit;
  }

  public void setAllowLeadingDigit(boolean v) {
    allowLeadingDigit = v;
  }

  public boolean getFlushOnEOL() {
    return flushOnEOL;
  }

  public void setFlushOnEOL(boolean v) {
    flushOnEOL = v;
  }

  public String getExtraSpaceChars() {
    return extraSpaceChars;
  }

  public void setExtraSpaceChars(String v) {
    extraSpaceChars = v == null ? "" : v;
  }

  public String getExtraNameChars() {
    return extraNameChars;
  }

  public void setExtraNameChars(String v) {
    extraNameChars = v == null ? "" : v;
  }

  public boolean getIncludeElementPrefix() {
    return includeElementPrefix;
  }

  public void setIncludeElementPrefix(boolean v) {
    includeElementPrefix = v;
  }

  public boolean getDisableEvalEntityEvent() {
    return disableEvalEntityEvent;
  }

  public void setDisableEvalEntityEvent(boolean v) {
    disableEvalEntityEvent = v;
  }

  public boolean getFireAttributeEvent() {
    return fireAttributeEvent;
  }

  public void setFireAttributeEvent(boolean v) {
    fireAttributeEvent = v;
  }

  public int getStringProcessingOptions() {
    return stringProcessingOptions;
  }

  public void setStringProcessingOptions(int v) {
    stringProcessingOptions = v;
  }

  /** Options of the reader set or queried by name (the rest are properties). */
  public String configure(OptionSet option) throws CompressionException {
    return "";
  }

  // ---- state

  public int getDepth() {
    return elements.size();
  }

  /** The names of the open elements, outermost first. */
  public Vector getElementStack() {
    return new Vector(elements);
  }

  public String getDocumentType() {
    return documentType;
  }

  /** The encoding the XML declaration gives, or the default one. */
  public String getEncoding() {
    return encoding.length() > 0 ? encoding : Encodings.defaultEncoding();
  }

  public String getEncodingName() {
    return encoding;
  }

  public String getEntityStart() {
    return "&";
  }

  public String getEntityEnd() {
    return ";";
  }

  /** The prefixes declared in the open elements. */
  public Vector getNamespaces() {
    Vector v = new Vector();
    for (Hashtable<String, String> scope : namespaces) {
      for (String p : scope.keySet()) {
        if (!v.contains(p) && !p.equals("xml")) {
          v.add(p);
        }
      }
    }
    return v;
  }

  public boolean hasNamespace(String prefix) {
    return lookupNamespace(prefix) != null;
  }

  /** The namespace of the prefix ("" for the default one) in scope, or null. */
  public String lookupNamespace(String prefix) {
    for (int i = namespaces.size() - 1; i >= 0; i--) {
      String uri = namespaces.get(i).get(prefix == null ? "" : prefix);
      if (uri != null) {
        return uri;
      }
    }
    return prefix == null || prefix.length() == 0 ? (customNamespace.length() > 0 ? customNamespace : null) : null;
  }

  /** Whether an element of the xpath (/a/b) has been read. */
  public boolean hasXPath(String xpath) {
    return xpaths.containsKey(xpath);
  }

  /** The number of characters read. */
  public int getOffset() {
    return offset;
  }

  /** The text of the last part read (a tag, text, comment...). */
  public String getRawText() {
    return rawText;
  }

  /** The text read, in buffer mode or when content is cached. */
  public String getXContents() {
    return contents.toString();
  }

  // ---- reading

  /** Reads the text; a part cut at the end waits for the rest. */
  public void feed(String text) throws CompressionException {
    if (text == null) {
      return;
    }
    pending.append(text);
    if (bufferMode || cacheContent) {
      contents.append(text);
    }
    while (pending.length() > 0) {
      int consumed = next();
      if (consumed == 0) {
        break;
      }
      rawText = pending.substring(0, consumed);
      pending.delete(0, consumed);
      offset += consumed;
    }
  }

  private int next() throws CompressionException {
    if (pending.charAt(0) != '<') {
      int lt = pending.indexOf("<");
      if (lt < 0 && elements.isEmpty()) {
        lt = pending.length();
      }
      if (lt < 0) {
        return 0;
      }
      characters(pending.substring(0, lt));
      return lt;
    }
    String s = pending.toString();
    if (s.startsWith("<!--")) {
      int end = s.indexOf("-->");
      if (end < 0) {
        return 0;
      }
      if (hook() != null) {
        hook().fireComment(s.substring(4, end), new String[0]);
      }
      return end + 3;
    }
    if (s.startsWith("<![CDATA[")) {
      int end = s.indexOf("]]>");
      if (end < 0) {
        return 0;
      }
      String data = s.substring(9, end);
      if (!texts.isEmpty()) {
        texts.peek().append(data);
      }
      if (hook() != null) {
        hook().fireData(data);
      }
      return end + 3;
    }
    if (s.startsWith("<!DOCTYPE")) {
      int bracket = s.indexOf('[');
      int gt = s.indexOf('>');
      int end = bracket >= 0 && bracket < gt ? subsetEnd(s, bracket) : gt;
      if (end < 0) {
        return 0;
      }
      int length = s.charAt(end) == ']' ? s.indexOf('>', end) + 1 : end + 1;
      documentType = s.substring(0, length);
      if (bracket >= 0 && bracket < gt) {
        declarations(s.substring(bracket + 1, end));
      }
      if (hook() != null) {
        hook().fireDoctype(documentType);
      }
      return length;
    }
    if (s.startsWith("<?")) {
      int end = s.indexOf("?>");
      if (end < 0) {
        return 0;
      }
      String pi = s.substring(2, end);
      if (pi.startsWith("xml ")) {
        String enc = attribute(pi, "encoding");
        if (enc != null) {
          encoding = enc;
        }
      }
      return end + 2;
    }
    int end = tagEnd(s);
    if (end < 0) {
      return 0;
    }
    String tag = s.substring(1, end);
    if (tag.startsWith("/")) {
      endTag(tag.substring(1).trim());
    } else {
      boolean empty = tag.endsWith("/");
      startTag(empty ? tag.substring(0, tag.length() - 1) : tag);
      if (empty) {
        endTag(elements.peek());
      }
    }
    return end + 1;
  }

  // The index of the ']' that closes the internal subset (followed by optional space and '>'), or -1
  private int subsetEnd(String s, int from) {
    for (int i = s.indexOf(']', from); i >= 0; i = s.indexOf(']', i + 1)) {
      int j = i + 1;
      while (j < s.length() && isSpace(s.charAt(j))) {
        j++;
      }
      if (j < s.length() && s.charAt(j) == '>') {
        return i;
      }
    }
    return -1;
  }

  private char charRef(String digits, int radix) throws CompressionException {
    try {
      return (char) Integer.parseInt(digits, radix);
    } catch (NumberFormatException e) {
      throw error(107, "Invalid character reference " + digits + ".");
    }
  }

  private static int tagEnd(String s) {
    char quote = 0;
    for (int i = 1; i < s.length(); i++) {
      char c = s.charAt(i);
      if (quote != 0) {
        if (c == quote) {
          quote = 0;
        }
      } else if (c == '"' || c == '\'') {
        quote = c;
      } else if (c == '>') {
        return i;
      }
    }
    return -1;
  }

  private boolean isSpace(char c) {
    return Character.isWhitespace(c) || extraSpaceChars.indexOf(c) >= 0;
  }

  private boolean isNameChar(char c, boolean first) {
    if (Character.isLetter(c) || c == '_' || c == ':' || extraNameChars.indexOf(c) >= 0) {
      return true;
    }
    return !first || allowLeadingDigit ? Character.isDigit(c) || (!first && (c == '-' || c == '.')) : false;
  }

  private CompressionException error(int code, String message) {
    if (hook() != null) {
      hook().fireError(code, message);
    }
    return new CompressionException(code, message);
  }

  private void startTag(String tag) throws CompressionException {
    int i = 0;
    while (i < tag.length() && isNameChar(tag.charAt(i), i == 0)) {
      i++;
    }
    String name = tag.substring(0, i);
    if (name.length() == 0) {
      throw error(101, "Invalid element name in <" + tag + ">.");
    }
    Hashtable<String, String> scope = new Hashtable<String, String>();
    Vector<String[]> attrs = new Vector<String[]>();
    while (i < tag.length()) {
      while (i < tag.length() && isSpace(tag.charAt(i))) {
        i++;
      }
      if (i >= tag.length()) {
        break;
      }
      int start = i;
      while (i < tag.length() && tag.charAt(i) != '=' && !isSpace(tag.charAt(i))) {
        i++;
      }
      String attr = tag.substring(start, i);
      while (i < tag.length() && isSpace(tag.charAt(i))) {
        i++;
      }
      if (i >= tag.length() || tag.charAt(i) != '=') {
        throw error(102, "The attribute " + attr + " of <" + name + "> has no value.");
      }
      i++;
      while (i < tag.length() && isSpace(tag.charAt(i))) {
        i++;
      }
      if (i >= tag.length() || (tag.charAt(i) != '"' && tag.charAt(i) != '\'')) {
        throw error(103, "The value of the attribute " + attr + " is not quoted.");
      }
      char q = tag.charAt(i++);
      int close = tag.indexOf(q, i);
      if (close < 0) {
        throw error(103, "The value of the attribute " + attr + " is not closed.");
      }
      String value = decode(tag.substring(i, close));
      i = close + 1;
      if (attr.equals("xmlns") || attr.startsWith("xmlns:")) {
        scope.put(attr.equals("xmlns") ? "" : attr.substring(6), value);
        if (hook() != null) {
          hook().fireNamespace(value);
        }
      }
      attrs.add(new String[] { attr, value });
    }
    namespaces.push(scope);
    int colon = name.indexOf(':');
    if (colon > 0 && !ignoreBadElementPrefixes && lookupNamespace(name.substring(0, colon)) == null) {
      throw error(104, "The prefix of <" + name + "> is not declared.");
    }
    elements.push(name);
    texts.push(new StringBuilder());
    xpaths.put(xpath(), Boolean.TRUE);
    for (String[] a : attrs) {
      int c = a[0].indexOf(':');
      if (c > 0 && !a[0].startsWith("xmlns") && !ignoreBadAttributePrefixes && lookupNamespace(a[0].substring(0, c)) == null) {
        throw error(105, "The prefix of the attribute " + a[0] + " is not declared.");
      }
      if (fireAttributeEvent && !a[0].startsWith("xmlns") && hook() != null) {
        hook().fireAttribute(includeElementPrefix || c < 0 ? a[0] : a[0].substring(c + 1), a[1]);
      }
    }
  }

  private String xpath() {
    StringBuilder sb = new StringBuilder();
    for (String e : elements) {
      sb.append('/').append(e);
    }
    return sb.toString();
  }

  private void endTag(String name) throws CompressionException {
    if (elements.isEmpty() || !elements.peek().equals(name)) {
      throw error(106, "The end tag </" + name + "> does not match " + (elements.isEmpty() ? "any element" : "<" + elements.peek() + ">") + ".");
    }
    elements.pop();
    namespaces.pop();
    String value = texts.pop().toString();
    if (!texts.isEmpty()) {
      texts.peek().append(value);
    }
    if (hook() != null && value.trim().length() > 0) {
      hook().fireValue(value);
    }
  }

  private void characters(String raw) throws CompressionException {
    String text = decode(raw);
    if (!texts.isEmpty()) {
      texts.peek().append(text);
    }
    if (hook() != null && (preserveWhitespace || text.trim().length() > 0)) {
      hook().fireCharacters(text);
    }
  }

  private String decode(String s) throws CompressionException {
    if (s.indexOf('&') < 0) {
      return s;
    }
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
      String name = s.substring(i + 1, semi);
      String v;
      if (name.startsWith("#x")) {
        v = String.valueOf(charRef(name.substring(2), 16));
      } else if (name.startsWith("#")) {
        v = String.valueOf(charRef(name.substring(1), 10));
      } else if (name.equals("lt")) {
        v = "<";
      } else if (name.equals("gt")) {
        v = ">";
      } else if (name.equals("amp")) {
        v = "&";
      } else if (name.equals("quot")) {
        v = "\"";
      } else if (name.equals("apos")) {
        v = "'";
      } else if (entities.containsKey(name)) {
        v = entities.get(name);
      } else {
        v = "&" + name + ";";
        if (!disableEvalEntityEvent && hook() != null) {
          hook().fireEntity(name, "", "", false);
        }
      }
      sb.append(escaping ? v : "&" + name + ";");
      i = semi + 1;
    }
    return sb.toString();
  }

  // <!ENTITY name "value"> declarations of the document type
  private void declarations(String subset) {
    int i = 0;
    while ((i = subset.indexOf("<!ENTITY", i)) >= 0) {
      int end = subset.indexOf('>', i);
      if (end < 0) {
        break;
      }
      String decl = subset.substring(i + 8, end).trim();
      i = end + 1;
      String[] parts = decl.split("\\s+", 2);
      if (parts.length < 2) {
        continue;
      }
      String value = parts[1].trim();
      boolean internal = value.startsWith("\"") || value.startsWith("'");
      if (internal && value.length() >= 2) {
        value = value.substring(1, value.length() - 1);
        entities.put(parts[0], value);
      }
      if (hook() != null) {
        hook().fireEntityDeclaration(parts[0], internal ? "internal" : "external", "", internal);
        if (internal) {
          hook().fireEntityValue(parts[0], value);
        }
      }
    }
  }

  private static String attribute(String text, String name) {
    int i = text.indexOf(name + "=");
    if (i < 0) {
      return null;
    }
    char q = text.charAt(i + name.length() + 1);
    int end = text.indexOf(q, i + name.length() + 2);
    return end < 0 ? null : text.substring(i + name.length() + 2, end);
  }
}
