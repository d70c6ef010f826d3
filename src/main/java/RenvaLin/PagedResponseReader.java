package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one page of a JSON list response (Microsoft Graph, Google, Box...): each item found at
 * the items path goes to the handler as the input of a context, flattened to attributes
 * ("parentReference.driveId"), and read() returns the link of the next page, if any.
 * Paths look like /json/value, /json/error/message or /json/[@odata.nextLink]. As the
 * ResultSink of an HttpRequest it takes the response text in pieces and reads the page as soon
 * as its JSON value is complete.
 */
public class PagedResponseReader implements ResultSink {
  private final Connection2 context;
  private String body;
  private String itemsPath = "/json/";
  private String nextLinkPath;
  private ResponseHandler handler;
  private boolean autoPaginate;
  private boolean strict = true;
  private final ArrayList<String> itemPaths = new ArrayList<String>();
  private Hashtable<String, String> mappings;
  private boolean storeItems;
  private final ArrayList<AttributeReader> records = new ArrayList<AttributeReader>();
  private String nextToken;
  private final StringBuilder text = new StringBuilder();
  private int depth;
  private boolean inString;
  private boolean escaped;

  public PagedResponseReader(Connection2 context) {
    this.context = context == null ? new Connection2() : context;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void setItemsPath(String itemsPath) {
    this.itemsPath = itemsPath;
  }

  public void setNextLinkPath(String nextLinkPath) {
    this.nextLinkPath = nextLinkPath;
  }

  public void setHandler(ResponseHandler handler) {
    this.handler = handler;
  }

  /** Whether the caller follows the next links itself (false) or expects all pages at once (true). */
  public void setAutoPaginate(boolean autoPaginate) {
    this.autoPaginate = autoPaginate;
  }

  public boolean isAutoPaginate() {
    return autoPaginate;
  }

  /** Strict reading fails on a body that is not JSON; otherwise such a body has no items. */
  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  /** Several item paths; the items of a deeper path go to the handler first, as their objects end first. */
  public void setPaths(List<String> paths) {
    itemPaths.clear();
    itemPaths.addAll(paths);
    itemPaths.sort((a, b) -> depthOf(b) - depthOf(a));
  }

  private static int depthOf(String path) {
    int n = 0;
    for (String seg : path.split("/")) {
      n += seg.length() > 0 ? 1 : 0;
    }
    return n;
  }

  /**
   * Reads the items at the items path into records (kept for getRecords when store is true),
   * each with the values of the page named by the mappings (path -&gt; name), such as the page token.
   */
  public void setMappings(Hashtable<String, String> mappings, String itemsPath, boolean store) {
    this.mappings = mappings;
    this.itemsPath = itemsPath;
    this.storeItems = store;
  }

  /** Whether the items read are kept for getRecords. */
  public void setStoreItems(boolean storeItems) {
    this.storeItems = storeItems;
  }

  public ArrayList<AttributeReader> getRecords() {
    return records;
  }

  /** The link or token of the next page of the last page read, or null. */
  public String getNextToken() {
    return nextToken;
  }

  /** Forgets the pages read, to read the next one. */
  public void clear() {
    records.clear();
    nextToken = null;
    text.setLength(0);
    depth = 0;
    inString = false;
    escaped = false;
  }

  @Override
  public void write(char[] chars, int offset, int length) throws Exception {
    for (int i = offset; i < offset + length; i++) {
      char c = chars[i];
      text.append(c);
      if (inString) {
        if (escaped) {
          escaped = false;
        } else if (c == '\\') {
          escaped = true;
        } else if (c == '"') {
          inString = false;
        }
      } else if (c == '"') {
        inString = true;
      } else if (c == '{' || c == '[') {
        depth++;
      } else if ((c == '}' || c == ']') && --depth == 0) {
        body = text.toString();
        text.setLength(0);
        read();
      }
    }
  }

  /** Hands each item to the handler and returns the next page link, or null. */
  public String read() throws ProviderException {
    Object root;
    try {
      root = parseJson(body);
    } catch (ProviderException e) {
      if (strict) {
        throw e;
      }
      return null;
    }
    for (String path : itemPaths.isEmpty() ? List.of(itemsPath) : itemPaths) {
      Object items = select(root, path);
      if ((handler == null && !storeItems) || items == null) {
        continue;
      }
      List<Object> list = new ArrayList<Object>();
      if (items instanceof List) {
        list.addAll((List<?>) items);
      } else {
        list.add(items);
      }
      for (Object item : list) {
        AttributeReader attrs = new AttributeReader();
        flatten(item, "", attrs);
        attrs.setSource(item);
        if (mappings != null) {
          for (Map.Entry<String, String> m : mappings.entrySet()) {
            String value = selectText(root, m.getKey());
            if (value != null) {
              attrs.set(m.getValue(), value);
            }
          }
        }
        if (storeItems) {
          records.add(attrs);
        }
        if (handler != null) {
          handler.handle(context.derive(attrs));
        }
      }
    }
    Object next = nextLinkPath == null ? null : select(root, nextLinkPath);
    nextToken = next == null || next instanceof Map || next instanceof List ? null : next.toString();
    return nextToken;
  }

  // ---- JSON

  /** Parses JSON text into maps, lists, strings, numbers (as text), booleans and null. */
  public static Object parseJson(String text) throws ProviderException {
    if (text == null) {
      throw new ValidationException("The response is empty; JSON was expected.");
    }
    int[] pos = { 0 };
    Object value = value(text, pos);
    skip(text, pos);
    if (pos[0] != text.length()) {
      throw new ValidationException("Unexpected text after the JSON value at position " + pos[0] + ".");
    }
    return value;
  }

  /** The value at a path such as /json/error/message; an array in the way gives its first element. */
  public static Object select(Object root, String path) {
    if (path == null) {
      return null;
    }
    String p = path.startsWith("/json") ? path.substring(5) : path;
    Object current = root;
    for (String seg : p.split("/")) {
      if (seg.length() == 0) {
        continue;
      }
      String alt = null;
      if (seg.startsWith("[@") && seg.endsWith("]")) {
        alt = seg.substring(1, seg.length() - 1);
        seg = seg.substring(2, seg.length() - 1);
      }
      if (current instanceof List && !((List<?>) current).isEmpty()) {
        current = ((List<?>) current).get(0);
      }
      if (!(current instanceof Map)) {
        return null;
      }
      Map<?, ?> map = (Map<?, ?>) current;
      current = alt != null && map.containsKey(alt) ? map.get(alt) : map.get(seg);
    }
    return current;
  }

  /** The text at a path, or null. */
  public static String selectText(Object root, String path) {
    Object v = select(root, path);
    if (v instanceof List && !((List<?>) v).isEmpty()) {
      v = ((List<?>) v).get(0);
    }
    return v == null || v instanceof Map || v instanceof List ? null : v.toString();
  }

  /** Adds the values of a JSON item as attributes; nested names are joined with dots. */
  public static void flatten(Object value, String name, AttributeReader into) {
    if (value instanceof Map) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        flatten(e.getValue(), name.length() == 0 ? e.getKey().toString() : name + "." + e.getKey(), into);
      }
    } else if (value instanceof List) {
      for (Object v : (List<?>) value) {
        if (v instanceof Map || v instanceof List) {
          flatten(v, name, into);
        } else if (name.length() > 0) {
          into.add(name, v == null ? null : v.toString());
        }
      }
    } else if (name.length() > 0) {
      into.add(name, value == null ? null : value.toString());
    }
  }

  static void skip(String s, int[] pos) {
    while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
      pos[0]++;
    }
  }

  private static ProviderException error(String s, int[] pos, String what) {
    return new ValidationException("The response is not valid JSON: " + what + " at position " + pos[0] + ".");
  }

  private static Object value(String s, int[] pos) throws ProviderException {
    skip(s, pos);
    if (pos[0] >= s.length()) {
      throw error(s, pos, "a value is missing");
    }
    char c = s.charAt(pos[0]);
    if (c == '{') {
      pos[0]++;
      LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
      skip(s, pos);
      if (pos[0] < s.length() && s.charAt(pos[0]) == '}') {
        pos[0]++;
        return map;
      }
      while (true) {
        skip(s, pos);
        if (pos[0] >= s.length() || s.charAt(pos[0]) != '"') {
          throw error(s, pos, "a name is expected");
        }
        String key = string(s, pos);
        skip(s, pos);
        if (pos[0] >= s.length() || s.charAt(pos[0]) != ':') {
          throw error(s, pos, "':' is expected");
        }
        pos[0]++;
        map.put(key, value(s, pos));
        skip(s, pos);
        if (pos[0] < s.length() && s.charAt(pos[0]) == ',') {
          pos[0]++;
        } else if (pos[0] < s.length() && s.charAt(pos[0]) == '}') {
          pos[0]++;
          return map;
        } else {
          throw error(s, pos, "',' or '}' is expected");
        }
      }
    } else if (c == '[') {
      pos[0]++;
      ArrayList<Object> list = new ArrayList<Object>();
      skip(s, pos);
      if (pos[0] < s.length() && s.charAt(pos[0]) == ']') {
        pos[0]++;
        return list;
      }
      while (true) {
        list.add(value(s, pos));
        skip(s, pos);
        if (pos[0] < s.length() && s.charAt(pos[0]) == ',') {
          pos[0]++;
        } else if (pos[0] < s.length() && s.charAt(pos[0]) == ']') {
          pos[0]++;
          return list;
        } else {
          throw error(s, pos, "',' or ']' is expected");
        }
      }
    } else if (c == '"') {
      return string(s, pos);
    } else if (s.startsWith("true", pos[0])) {
      pos[0] += 4;
      return Boolean.TRUE;
    } else if (s.startsWith("false", pos[0])) {
      pos[0] += 5;
      return Boolean.FALSE;
    } else if (s.startsWith("null", pos[0])) {
      pos[0] += 4;
      return null;
    }
    int start = pos[0];
    while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) {
      pos[0]++;
    }
    if (start == pos[0]) {
      throw error(s, pos, "unexpected character '" + c + "'");
    }
    return s.substring(start, pos[0]);
  }

  static String string(String s, int[] pos) throws ProviderException {
    StringBuilder sb = new StringBuilder();
    pos[0]++;
    while (pos[0] < s.length()) {
      char c = s.charAt(pos[0]++);
      if (c == '"') {
        return sb.toString();
      }
      if (c == '\\' && pos[0] < s.length()) {
        char e = s.charAt(pos[0]++);
        switch (e) {
          case 'n': sb.append('\n'); break;
          case 't': sb.append('\t'); break;
          case 'r': sb.append('\r'); break;
          case 'b': sb.append('\b'); break;
          case 'f': sb.append('\f'); break;
          case 'u':
            if (pos[0] + 4 > s.length()) {
              throw error(s, pos, "a bad \\u escape");
            }
            sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
            pos[0] += 4;
            break;
          default: sb.append(e);
        }
      } else {
        sb.append(c);
      }
    }
    throw error(s, pos, "a string is not closed");
  }
}
