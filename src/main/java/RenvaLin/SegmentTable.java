package RenvaLin;

import java.util.Vector;

/** The definition of an EDI segment: its name and id and the definitions of its elements, in order. */
public class SegmentTable {
	private String name = "";
	private String id = "";
	private final Vector elements = new Vector();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void clear() {
		elements.clear();
	}

	public void defineElement(String name, int type, int minLength, int maxLength, boolean optional, String description) {
		elements.addElement(new ElementDef(name, type, minLength, maxLength, optional, description));
	}

	public int getElementCount() {
		return elements.size();
	}

	/** The definition of the element at index, null beyond the table. */
	public ElementDef getElementDef(int index) {
		return index >= 0 && index < elements.size() ? (ElementDef) elements.elementAt(index) : null;
	}
}
