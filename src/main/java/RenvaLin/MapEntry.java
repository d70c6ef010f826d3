package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The values a map aggregate collected under one key.
 */
class MapEntry {
  private final List<Item> items = new ArrayList<Item>();

  public void add(Item item) {
    items.add(item);
  }

  public List<Item> getItems() {
    return items;
  }
}
