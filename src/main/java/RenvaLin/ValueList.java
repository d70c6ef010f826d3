/*
 * Wraps a Vector of values and boxes ints, longs and booleans as they are added.
 */
package RenvaLin;

import java.util.Vector;

class ValueList {
	protected Vector values = new Vector();

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public int size() {
		return values.size();
	}

	public void setSize(int size) {
		// As with Vector.setSize, growing pads with nulls and shrinking drops trailing values.
		values.setSize(size);
	}

	public void clear() {
		values.clear();
	}

	public void addAll(ValueList valueList) {
		values.addAll(valueList.values);
	}

	public void addInt(int i) {
		values.add(new Integer(i));
	}

	public void addLong(long l) {
		values.add(new Long(l));
	}

	public void addBoolean(boolean b) {
		values.add(new Boolean(b));
	}

	public void setBoolean(int i, boolean b) {
		// Replaces an existing slot and throws for an index at or past size, as does set.
		values.setElementAt(new Boolean(b), i);
	}

	public void add(Object o) {
		values.add(o);
	}

	public void set(int i, Object o) {
		values.setElementAt(o, i);
	}
}
