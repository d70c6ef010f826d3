package RenvaLin;

import java.util.LinkedHashMap;
import java.util.Map;

/** A RowBuilder that keeps the values in a map, in the order the columns were first put. */
class MapRowBuilder implements RowBuilder {
  private final Map<String, String> values = new LinkedHashMap<String, String>();

  @Override
  public RowBuilder put(String name, String value) {
    values.put(name, value);
    return this;
  }

  @Override
  public AttributeReader build() {
    AttributeReader row = new AttributeReader();
    for (Map.Entry<String, String> e : values.entrySet()) {
      row.set(e.getKey(), e.getValue());
    }
    return row;
  }
}
