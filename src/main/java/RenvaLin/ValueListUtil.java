package RenvaLin;

import java.util.List;
import java.util.Vector;

/**
 * The items of a list value of the JSON functions (JSON_AVG...): values[0] is a JSON array (or
 * comma-separated text), values[1], when given, a JSONPath to the array within it.
 */
class ValueListUtil {
  /** The items as text (null for JSON null); a value that is neither gives itself as the one item. */
  public static Vector<String> toVector(String[] values) throws ProviderException {
    Vector<String> items = new Vector<String>();
    if (values == null || values.length == 0 || values[0] == null) {
      return items;
    }
    String text = values[0].trim();
    if (text.startsWith("[") || text.startsWith("{")) {
      Object root = JsonExtractFunction.parse(text);
      List<Object> found = values.length > 1 && values[1] != null
          ? JsonExtractFunction.select(root, values[1]) : java.util.Collections.singletonList(root);
      for (Object v : found) {
        if (v instanceof List) {
          for (Object item : (List<?>) v) {
            items.add(text(item));
          }
        } else {
          items.add(text(v));
        }
      }
      return items;
    }
    for (String part : text.split(",")) {
      items.add(part.trim());
    }
    return items;
  }

  private static String text(Object v) {
    if (v == null || v == JsonExtractFunction.JSON_NULL) {
      return null;
    }
    return v instanceof String ? (String) v : JsonExtractFunction.toJson(v);
  }
}
