package RenvaLin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SQL JSON_EXTRACT(json, path): the value at the JSONPath in the JSON text: text values without
 * their quotes, numbers and booleans as written, objects and arrays as JSON; NULL when nothing is
 * there. The path starts with $ and goes on with .name, ['name'], [index] and [*] (or .*); a path
 * with [*] gives the JSON array of all the values it reaches.
 */
public class JsonExtractFunction extends BaseSqlFunction {
  /** JSON null (Java null means "nothing there"). */
  static final Object JSON_NULL = new Object();

  public JsonExtractFunction() {
    super("JSON_EXTRACT", java.sql.Types.VARCHAR, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]) || isNull(args[1])) {
      return null;
    }
    String path = converter.asString(args[1], "$");
    List<Object> found = select(parse(converter.asString(args[0], "")), path);
    if (found.isEmpty()) {
      return null;
    }
    if (path.indexOf('*') >= 0) {
      return toJson(found);
    }
    Object v = found.get(0);
    return v == JSON_NULL ? null : v instanceof String ? v : toJson(v);
  }

  /** The values a JSONPath reaches from the root. */
  static List<Object> select(Object root, String path) throws ProviderException {
    List<Object> current = new ArrayList<Object>();
    current.add(root);
    String p = path.trim();
    int i = p.startsWith("$") ? 1 : 0;
    while (i < p.length()) {
      char c = p.charAt(i);
      List<Object> next = new ArrayList<Object>();
      if (c == '.') {
        int end = i + 1;
        while (end < p.length() && p.charAt(end) != '.' && p.charAt(end) != '[') {
          end++;
        }
        String name = p.substring(i + 1, end);
        for (Object o : current) {
          step(o, name, next);
        }
        i = end;
      } else if (c == '[') {
        int end = p.indexOf(']', i);
        if (end < 0) {
          throw error("Invalid path :{0}, {1}.", path, "missing ]");
        }
        String key = p.substring(i + 1, end).trim();
        if (key.length() > 1 && (key.charAt(0) == '\'' || key.charAt(0) == '"')) {
          key = key.substring(1, key.length() - 1);
          for (Object o : current) {
            if (o instanceof Map && ((Map<?, ?>) o).containsKey(key)) {
              next.add(((Map<?, ?>) o).get(key));
            }
          }
        } else {
          for (Object o : current) {
            step(o, key, next);
          }
        }
        i = end + 1;
      } else {
        throw error("Invalid path :{0}, {1}.", path, String.valueOf(c));
      }
      current = next;
    }
    return current;
  }

  /** Adds what one step (a name, an index or *) reaches from the value. */
  private static void step(Object o, String key, List<Object> out) throws ProviderException {
    if ("*".equals(key)) {
      if (o instanceof Map) {
        out.addAll(((Map<?, ?>) o).values());
      } else if (o instanceof List) {
        out.addAll((List<?>) o);
      }
    } else if (o instanceof Map) {
      if (((Map<?, ?>) o).containsKey(key)) {
        out.add(((Map<?, ?>) o).get(key));
      }
    } else if (o instanceof List) {
      try {
        int index = Integer.parseInt(key);
        List<?> list = (List<?>) o;
        if (index >= 0 && index < list.size()) {
          out.add(list.get(index));
        }
      } catch (NumberFormatException e) {
        // a name on an array reaches nothing
      }
    }
  }

  /** The value of a JSON text: Map, List, String, Number, Boolean or JSON_NULL. */
  static Object parse(String json) throws ProviderException {
    int[] pos = { 0 };
    Object v = value(json, pos);
    PagedResponseReader.skip(json, pos);
    if (pos[0] < json.length()) {
      throw error("Invalid expression syntax {0}.", json);
    }
    return v;
  }

  private static Object value(String s, int[] pos) throws ProviderException {
    PagedResponseReader.skip(s, pos);
    if (pos[0] >= s.length()) {
      throw error("Invalid expression syntax {0}.", s);
    }
    char c = s.charAt(pos[0]);
    if (c == '{') {
      Map<String, Object> map = new LinkedHashMap<String, Object>();
      pos[0]++;
      PagedResponseReader.skip(s, pos);
      if (pos[0] < s.length() && s.charAt(pos[0]) == '}') {
        pos[0]++;
        return map;
      }
      while (true) {
        PagedResponseReader.skip(s, pos);
        Object key = value(s, pos);
        if (!(key instanceof String)) {
          throw error("Invalid expression syntax {0}.", s);
        }
        expect(s, pos, ':');
        map.put((String) key, value(s, pos));
        PagedResponseReader.skip(s, pos);
        if (pos[0] < s.length() && s.charAt(pos[0]) == ',') {
          pos[0]++;
          continue;
        }
        expect(s, pos, '}');
        return map;
      }
    }
    if (c == '[') {
      List<Object> list = new ArrayList<Object>();
      pos[0]++;
      PagedResponseReader.skip(s, pos);
      if (pos[0] < s.length() && s.charAt(pos[0]) == ']') {
        pos[0]++;
        return list;
      }
      while (true) {
        list.add(value(s, pos));
        PagedResponseReader.skip(s, pos);
        if (pos[0] < s.length() && s.charAt(pos[0]) == ',') {
          pos[0]++;
          continue;
        }
        expect(s, pos, ']');
        return list;
      }
    }
    if (c == '"') {
      try {
        return PagedResponseReader.string(s, pos);
      } catch (ProviderException e) {
        throw error("Invalid expression syntax {0}.", s);
      }
    }
    int start = pos[0];
    while (pos[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
      pos[0]++;
    }
    String word = s.substring(start, pos[0]);
    if ("true".equals(word) || "false".equals(word)) {
      return Boolean.valueOf(word);
    }
    if ("null".equals(word)) {
      return JSON_NULL;
    }
    Object n = TypedValueConverter.toNumber(word);
    if (!(n instanceof Number)) {
      throw error("Invalid expression syntax {0}.", s);
    }
    return n;
  }

  private static void expect(String s, int[] pos, char c) throws ProviderException {
    PagedResponseReader.skip(s, pos);
    if (pos[0] >= s.length() || s.charAt(pos[0]) != c) {
      throw error("Invalid expression syntax {0}.", s);
    }
    pos[0]++;
  }

  /** The value as JSON text. */
  static String toJson(Object v) {
    StringBuilder sb = new StringBuilder();
    write(v, sb);
    return sb.toString();
  }

  private static void write(Object v, StringBuilder sb) {
    if (v == null || v == JSON_NULL) {
      sb.append("null");
    } else if (v instanceof String) {
      sb.append('"');
      String s = (String) v;
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (c == '"' || c == '\\') {
          sb.append('\\').append(c);
        } else if (c == '\n') {
          sb.append("\\n");
        } else if (c < 0x20) {
          sb.append(String.format("\\u%04x", (int) c));
        } else {
          sb.append(c);
        }
      }
      sb.append('"');
    } else if (v instanceof Map) {
      sb.append('{');
      Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<?, ?> e = it.next();
        write(String.valueOf(e.getKey()), sb);
        sb.append(':');
        write(e.getValue(), sb);
        if (it.hasNext()) {
          sb.append(',');
        }
      }
      sb.append('}');
    } else if (v instanceof List) {
      sb.append('[');
      List<?> list = (List<?>) v;
      for (int i = 0; i < list.size(); i++) {
        if (i > 0) {
          sb.append(',');
        }
        write(list.get(i), sb);
      }
      sb.append(']');
    } else if (v instanceof java.math.BigDecimal) {
      sb.append(((java.math.BigDecimal) v).toPlainString());
    } else {
      sb.append(v);
    }
  }
}
