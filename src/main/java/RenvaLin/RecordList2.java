package RenvaLin;

import java.util.Vector;

/** A plain list of items in the order added: the base of the typed item lists (ItemList2). */
class RecordList2 {
  Vector items = new Vector();

  public int size() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public void add(Object item) {
    items.add(item);
  }

  public Object remove(int index) {
    return items.remove(index);
  }

  public void clear() {
    items.clear();
  }
}
