/*
 * Wraps object monitor waits and notifications, and basic map operations, in static helpers.
 */
package RenvaLin;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class MonitorUtil {
	/**
	 * The caller must hold obj's monitor, or notifyAll throws IllegalMonitorStateException.
	 */
	public static void notifyAllWaiters(Object obj) {
		obj.notifyAll();
	}

	public static void waitFor(Object obj, int msecWait) {
		// The caller must hold obj's monitor; an interrupt just ends the wait early, and the
		// exception is swallowed.
		try {
			obj.wait(msecWait);
		} catch (InterruptedException e) {
		}
	}

	public static Object mapGet(Map m, Object key) {
		return m.get(key);
	}

	public static void mapPut(Map m, Object key, Object value) {
		m.put(key, value);
	}

	public static ObjectIterator keysIterator(Map m) {
		Map clone = m;
		// Only a Hashtable is cloned, so iteration runs over a snapshot of its keys; other maps
		// are iterated directly.
		if (clone instanceof Hashtable)
			clone = (Map) ((Hashtable) clone).clone();
		return iteratorOf(clone.keySet());
	}

	public static ObjectIterator iteratorOf(Collection items) {
		return new CollectionIterator(items.iterator());
	}

	public static int mapSize(Map m) {
		return m.size();
	}
}
