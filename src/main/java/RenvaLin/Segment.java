package RenvaLin;

import java.util.Vector;

/** One EDI segment: its tag, its elements and its position (index) in the interchange. */
public class Segment {
	private String name;
	private final Vector elements = new Vector();
	private SegmentTable table;
	private int position;

	public Segment(String name) {
		this.name = name == null ? "" : name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public SegmentTable getTable() {
		return table;
	}

	/** Gives the elements their definitions from the table. */
	public void setTable(SegmentTable table) {
		this.table = table;
		for (int i = 0; i < elements.size(); i++)
			getElement(i).setDefinition(table == null ? null : table.getElementDef(i));
	}

	public int getElementCount() {
		return elements.size();
	}

	public Element getElement(int index) {
		return (Element) elements.elementAt(index);
	}

	public void addElement(String value) {
		elements.addElement(new Element(value, table == null ? null : table.getElementDef(elements.size())));
	}

	/** The value of the element at index (0 is the first after the tag); "" when there is none. */
	public String getValue(int index) {
		return index >= 0 && index < elements.size() ? getElement(index).getValue() : "";
	}

	public void setValue(int index, String value) {
		while (elements.size() <= index)
			addElement("");
		getElement(index).setValue(value);
	}

	public boolean hasValue(int index) {
		return getValue(index).length() > 0;
	}

	/** The segment as written with the delimiters: tag, elements, terminator; empty trailing elements are left out. */
	public String toString(Delimiters d) {
		int last = elements.size();
		while (last > 0 && getValue(last - 1).length() == 0)
			last--;
		StringBuffer sb = new StringBuffer(name);
		for (int i = 0; i < last; i++) {
			sb.append(d.getElementSeparator());
			String v = getValue(i);
			if (d.getEscapeCharacter() != '\0') {
				for (int j = 0; j < v.length(); j++) {
					char c = v.charAt(j);
					if (d.isDelimiter(c) || c == d.getEscapeCharacter())
						sb.append(d.getEscapeCharacter());
					sb.append(c);
				}
			} else {
				sb.append(v);
			}
		}
		return sb.append(d.getSegmentTerminator()).toString();
	}
}
