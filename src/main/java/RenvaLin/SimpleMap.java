/*
 * Minimal key-value map contract with put, get, values, keys and clear.
 */
package RenvaLin;

import java.util.Collection;

interface SimpleMap<K, V> {
	
	V put(K key, V value);

	V get(Object key);

	Collection<V> values();

	Collection<K> keys();

	void clear();
}
