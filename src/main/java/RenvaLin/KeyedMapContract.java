package RenvaLin;

import java.util.Collection;

/**
 * A map of keys to values that gives its keys and values in the map's order.
 */
interface KeyedMapContract<K, V> {
  Collection<K> keys();

  Collection<V> values();

  V get(Object key);

  V put(K key, V value);

  int size();
}
