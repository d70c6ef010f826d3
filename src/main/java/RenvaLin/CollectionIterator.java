package RenvaLin;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * ObjectIterator over a java.util.Iterator (of a collection, a key set ...).
 */
public class CollectionIterator implements ObjectIterator {
	private Iterator it;

	public CollectionIterator(Iterator it) {
		this.it = it;
	}

	@Override
	public boolean hasNext() {
		return it != null && it.hasNext();
	}

	@Override
	public Object next() {
		if (it == null) {
			throw new NoSuchElementException();
		}
		return it.next();
	}
}
