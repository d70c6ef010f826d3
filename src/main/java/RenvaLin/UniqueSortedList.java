package RenvaLin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list kept in the order compare gives, holding one item of each key (getKey; null keys are all
 * kept): adding an item whose key is there already does nothing.
 */
abstract class UniqueSortedList implements Comparator<Object> {
  protected final List<Object> items = new ArrayList<Object>();
  private final Set<String> keys = new HashSet<String>();

  protected UniqueSortedList(Object[] initial) {
    if (initial != null) {
      for (Object o : initial) {
        add(o);
      }
    }
  }

  /** The key an item is unique by, or null when it is not compared by key. */
  protected abstract String getKey(Object item);

  /** Adds the item in its place unless one of its key is there; gives whether it was added. */
  public boolean add(Object item) {
    String key = getKey(item);
    if (key != null && !keys.add(key)) {
      return false;
    }
    int pos = Collections.binarySearch(items, item, this);
    items.add(pos < 0 ? -pos - 1 : pos + 1, item);
    return true;
  }

  public int size() {
    return items.size();
  }

  public Object get(int index) {
    return items.get(index);
  }
}
