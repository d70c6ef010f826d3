package RenvaLin;

/** The definition of one element of an EDI segment: name, data type, length range, whether it is optional. */
public class ElementDef {
	/** Data types: N0 numeric, ID code, R decimal, AN string, integer count. */
	public static final int NUMERIC = 0, ID = 1, DECIMAL = 2, ALPHANUMERIC = 3, INTEGER = 4;

	private final String name;
	private final int type;
	private final int minLength;
	private final int maxLength;
	private final boolean optional;
	private final String description;

	public ElementDef(String name, int type, int minLength, int maxLength, boolean optional, String description) {
		this.name = name;
		this.type = type;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.optional = optional;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getMinLength() {
		return minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public boolean isOptional() {
		return optional;
	}

	public String getDescription() {
		return description;
	}
}
