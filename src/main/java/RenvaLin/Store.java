package RenvaLin;

/** A store of values by key. */
public interface Store<K, V> {
  void put(K key, V value);

  V get(K key);

  V remove(K key);

  int size();
}
