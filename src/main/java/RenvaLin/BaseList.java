package RenvaLin;

import java.util.Vector;

/** Base of the typed lists: the items in order; subclasses give typed access to them. */
public class BaseList {
   protected Vector items = new Vector();

   public int size() {
      return items.size();
   }

   public void add(Object item) {
      items.add(item);
   }

   public void remove(int index) {
      items.remove(index);
   }

   public void clear() {
      items.clear();
   }
}
