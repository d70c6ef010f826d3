package RenvaLin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The value of a map aggregate for a group: its entries by key, in the order the keys came.
 */
class MapValue {
  private final ColumnInfo column;
  private final Map<String, MapEntry> entries = new LinkedHashMap<String, MapEntry>();
  private final Map<String, Chainable> keys = new LinkedHashMap<String, Chainable>();

  public MapValue(ColumnInfo column) {
    this.column = column;
  }

  public ColumnInfo getColumn() {
    return column;
  }

  private static String id(Chainable key) {
    return java.util.Arrays.deepToString((Object[]) key.getValue());
  }

  public MapEntry get(Chainable key) {
    return entries.get(id(key));
  }

  public void put(Chainable key, MapEntry entry) {
    entries.put(id(key), entry);
    keys.put(id(key), key);
  }

  public int size() {
    return entries.size();
  }

  public Map<String, MapEntry> getEntries() {
    return entries;
  }
}
