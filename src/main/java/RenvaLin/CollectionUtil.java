package RenvaLin;

import java.util.Collection;
import java.util.Hashtable;

/** Hashtable helpers that tolerate null keys and values (a null key finds nothing, a null value removes). */
class CollectionUtil {
    public static Object get(Hashtable table, Object key) {
        return key == null ? null : table.get(key);
    }

    public static void put(Hashtable table, Object key, Object value) {
        if (key == null)
            return;
        if (value == null)
            table.remove(key);
        else
            table.put(key, value);
    }

    public static Object remove(Hashtable table, Object key) {
        return key == null ? null : table.remove(key);
    }

    public static int size(Hashtable table) {
        return table.size();
    }

    /** The keys as they are now. */
    public static SafeIterator keys(Hashtable table) {
        return new SafeIterator(table.keySet());
    }

    /** The items as they are now. */
    public static SafeIterator iterate(Collection c) {
        return new SafeIterator(c);
    }
}
