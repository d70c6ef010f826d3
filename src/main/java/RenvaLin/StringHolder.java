/*
 * Mutable string holder whose value is never null, because setValue maps null to the empty string;
 * each int-returning mutator returns 0.
 */
package RenvaLin;

public class StringHolder {
	private String value = "";

	public int length() {
		return this.value.length();
	}

	public int clear() {
		this.value = "";
		return 0;
	}

	public String getValue() {
		return this.value;
	}

	public String getText() {
		return this.value;
	}

	public String getContent() {
		return this.value;
	}

	public int setValue(String tempStr) {
		this.value = (tempStr == null) ? "" : tempStr;
		return 0;
	}

	public int copyFrom(StringHolder str) {
		this.value = str.getContent();
		return 0;
	}

	public int append(String cstr) {
		this.value += cstr;
		return 0;
	}
}
