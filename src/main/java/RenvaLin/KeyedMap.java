package RenvaLin;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A map that keeps its entries in the order they were first put.
 */
public class KeyedMap<K, V> extends LinkedHashMap<K, V> {

    public KeyedMap() {
        super();
    }

    /** The keys in their order. */
    public Set<K> keys() {
        return keySet();
    }
}
