package RenvaLin;

import java.util.Collection;
import java.util.Vector;

/** Iterates over a copy of a collection taken when it was made, so the collection may change meanwhile. */
class SafeIterator {
    private final Object[] items;
    private int index;

    public SafeIterator(Collection c) {
        synchronized (c) {
            items = new Vector(c).toArray();
        }
    }

    public boolean hasNext() {
        return index < items.length;
    }

    public Object next() {
        return items[index++];
    }
}
