package RenvaLin;

import java.util.List;
import java.util.Map;

/**
 * A JSON document read whole, whose values are selected by path: "/json/access_token" in JSON mode
 * (the document is the element "json"), "/access_token" otherwise; "[n]" picks the n-th item of an
 * array, from 1. select() makes a value current; getText() reads it (an object or array as JSON text).
 */
public class JsonReader {
  private boolean jsonMode = true;
  private String input;
  private Object root;
  private Object current;

  public void setJsonMode(boolean jsonMode) {
    this.jsonMode = jsonMode;
  }

  public void setInput(String input) {
    this.input = input;
    this.root = null;
  }

  public void parse() throws ProviderException {
    root = PagedResponseReader.parseJson(input == null ? "" : input.trim());
    current = root;
  }

  public boolean has(String path) {
    return find(path) != NONE;
  }

  public void select(String path) throws ProviderException {
    Object v = find(path);
    if (v == NONE) {
      throw new ProviderException("JsonParse", "The JSON has no value at " + path + ".");
    }
    current = v;
  }

  /** The current value: a string as it is, a number or boolean as written, an object or array as JSON, null as "". */
  public String getText() {
    if (current == null) {
      return "";
    }
    if (current instanceof Map || current instanceof List) {
      return toJson(current);
    }
    return current.toString();
  }

  private static final Object NONE = new Object();

  private Object find(String path) {
    if (root == null || path == null) {
      return NONE;
    }
    String p = path;
    if (jsonMode) {
      if (!(p.equals("/json") || p.startsWith("/json/"))) {
        return NONE;
      }
      p = p.substring(5);
    }
    Object v = root;
    for (String step : p.split("/")) {
      if (step.length() == 0) {
        continue;
      }
      String name = step;
      int index = -1;
      int open = step.indexOf('[');
      if (open >= 0 && step.endsWith("]")) {
        name = step.substring(0, open);
        try {
          index = Integer.parseInt(step.substring(open + 1, step.length() - 1).trim());
        } catch (NumberFormatException bad) {
          return NONE;
        }
      }
      if (name.length() > 0) {
        if (!(v instanceof Map) || !((Map<?, ?>) v).containsKey(name)) {
          return NONE;
        }
        v = ((Map<?, ?>) v).get(name);
      }
      if (index >= 0) {
        if (!(v instanceof List) || index < 1 || index > ((List<?>) v).size()) {
          return NONE;
        }
        v = ((List<?>) v).get(index - 1);
      }
    }
    return v;
  }

  private static String toJson(Object v) {
    if (v instanceof Map) {
      StringBuilder sb = new StringBuilder("{");
      for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
        sb.append(sb.length() > 1 ? "," : "").append('"').append(JsonUtil.escape(e.getKey().toString())).append("\":")
            .append(toJson(e.getValue()));
      }
      return sb.append('}').toString();
    }
    if (v instanceof List) {
      StringBuilder sb = new StringBuilder("[");
      for (Object o : (List<?>) v) {
        sb.append(sb.length() > 1 ? "," : "").append(toJson(o));
      }
      return sb.append(']').toString();
    }
    if (v instanceof Number || v instanceof Boolean) {
      return v.toString();
    }
    return v == null ? "null" : "\"" + JsonUtil.escape(v.toString()) + "\"";
  }
}
