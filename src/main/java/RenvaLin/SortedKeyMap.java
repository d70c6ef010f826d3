/*
 * A tree map whose result-row-list keys are ordered by comparing them under the Context given at
 * construction; keys() and values() return the map's own views.
 */
package RenvaLin;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * SortedKeyMap sorts by the ordering provided at initialization.
 */
@SuppressWarnings("rawtypes")
class SortedKeyMap<K extends ResultRowList, V> extends TreeMap<K, V> implements KeyedMapContract<K, V> {
	public SortedKeyMap(Context ordering) {
		super(new KeyComparator(ordering));
	}

	@Override
	public Collection<K> keys() {
		return super.keySet();
	}

	@Override
	public Collection<V> values() {
		return super.values();
	}

	@SuppressWarnings({ "unchecked" })
	public static class KeyComparator<K extends ResultRowList> implements Comparator {
		private Context ordering;

		public KeyComparator(Context ordering) {
			this.ordering = ordering;
		}

		public int compareKeys(K object1, K object2) {
			if (object1 == null) {
				// A null first key equals a null second key and otherwise returns
				// Integer.MIN_VALUE + 1, a negative result that places it first; a non-null first
				// key does its own comparison, even against null.
				return (object2 == null ? 0 : Integer.MIN_VALUE + 1);
			}

			return object1.compare(object2, ordering);
		}

		/**
		 * Compare the first argument to the second.
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(Object object1, Object object2) {
			return compareKeys((K) object1, (K) object2);
		}
	}
}
