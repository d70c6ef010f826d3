package RenvaLin;

import java.util.List;

/**
 * Lookups in flat name/value lists: {name1, value1, name2, value2, ...}, names compared ignoring case.
 */
public final class ListUtil {
  private ListUtil() {
  }

  /** The value after the first name that matches, or null. */
  public static String lookup(List<String> values, String name) {
    if (values == null || name == null) {
      return null;
    }
    for (int i = 0; i + 1 < values.size(); i += 2) {
      if (name.equalsIgnoreCase(values.get(i))) {
        return values.get(i + 1);
      }
    }
    return null;
  }

  /** The names of the list. */
  public static String[] keys(List<String> values) {
    if (values == null) {
      return new String[0];
    }
    String[] keys = new String[values.size() / 2];
    for (int i = 0; i < keys.length; i++) {
      keys[i] = values.get(2 * i);
    }
    return keys;
  }
}
