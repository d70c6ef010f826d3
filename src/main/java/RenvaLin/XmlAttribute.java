/*
 * An XML attribute with name, namespace uri, prefix and value. It matches names given with or
 * without a prefix and renders as prefix:name followed by a quoted value.
 */
package RenvaLin;

public class XmlAttribute extends XmlNodeBase {

	String name, uri, prefix, value;

	public XmlAttribute(String name, String uri, String prefix, String value) {
		this.name = name;
		this.uri = uri;
		this.prefix = prefix;
		this.value = value;
	}

	public XmlAttribute() {
		this.name = "";
		this.uri = "";
		this.prefix = "";
		this.value = "";
	}

	public String getName() {
		return this.name;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public String getValue() {
		return this.value;
	}



	public boolean matchesName(String testName) {
		// A colon after position 0 marks a qualified name: "x:id" matches prefix x with name id.
		// ":id" has its colon at 0, so it is compared whole against name.
		if (testName.indexOf(':') > 0) {
			return testName.equals(this.prefix + ":" + this.name);
		} else {
			return testName.equals(this.name);
		}

	}


	@Override
	public boolean equals(Object other) {
		// A String is compared by matchesName. Another attribute is equal when uri and name match,
		// whatever its prefix and value.
		if(other instanceof String) {
			return matchesName((String)other);
		}
		else if(other instanceof XmlAttribute) {
			XmlAttribute na = (XmlAttribute)other;
			return this.uri.equals(na.uri) && this.name.equals(na.name);
		}

		return super.equals(other);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		if (this.prefix.length() > 0) {
			b.append(this.prefix + ":");
		}

		// use single quotes if the value contains a double quote
		int quote_char = '"';

		// The value a"b renders as name='a"b'.
		if (this.value.indexOf('"') >= 0) {
			quote_char = 39; // single quote
		}

		b.append(this.name + "=" + (char) quote_char + this.value
				+ (char) quote_char);
		return b.toString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
