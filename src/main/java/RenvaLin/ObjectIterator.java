package RenvaLin;

/**
 * Iterates over untyped elements.
 */
public interface ObjectIterator {
	boolean hasNext();

	Object next();
}
