package RenvaLin;

import java.util.Vector;

/**
 * A list of the style sheet's parts (fonts, fills, borders, cell formats), addressed by their index;
 * its subclass says when two parts are the same and writes a part's xml.
 */
public abstract class StyleTable<T> {
    private Vector<T> items = new Vector<T>();

    public void add(T item) {
        items.add(item);
    }

    public int count() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    /** Index of an equal part, which is added when there is none. */
    public int indexOrAdd(T item) {
        for (int i = 0; i < items.size(); i++) {
            if (same(get(i), item))
                return i;
        }
        items.add(item);
        return items.size() - 1;
    }

    public void reset() {
        items.clear();
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++)
            appendXml(sb, get(i));
        return sb.toString();
    }

    protected abstract boolean same(T a, T b);

    protected abstract void appendXml(StringBuffer sb, T item);
}
