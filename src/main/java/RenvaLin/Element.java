package RenvaLin;

/** One element (field) of an EDI segment: its value and, when the segment has a table, its definition. */
public class Element {
	private String value;
	private ElementDef definition;

	public Element(String value, ElementDef definition) {
		this.value = value == null ? "" : value;
		this.definition = definition;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	/** The element's definition, null when the segment has no table or the element is beyond it. */
	public ElementDef getDefinition() {
		return definition;
	}

	public void setDefinition(ElementDef definition) {
		this.definition = definition;
	}

	public String toString() {
		return value;
	}
}
