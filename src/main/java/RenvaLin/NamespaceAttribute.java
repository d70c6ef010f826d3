/*
 * Holds an XML attribute's name, prefix, value and text, matches it against plain or prefixed
 * names, and writes it back as name="text".
 */
package RenvaLin;

public class NamespaceAttribute extends BaseState
{
    String name;
    String value;
    String prefix;
    String text;
    
    public NamespaceAttribute(final String name, final String value, final String prefix, final String text) {
        this.name = name;
        this.value = value;
        this.prefix = prefix;
        this.text = text;
    }
    
    /**
     * Empty strings rather than nulls let matchesName, equals and toString run on a default
     * instance.
     */
    public NamespaceAttribute() {
        this.name = "";
        this.value = "";
        this.prefix = "";
        this.text = "";
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getValue() {
        return this.value;
    }
    
    public void setValue(final String value) {
        this.value = value;
    }
    
    public String getPrefix() {
        return this.prefix;
    }
    
    public String getText() {
        return this.text;
    }
    
    public boolean matchesName(final String nameMatch) {
        // A colon past the first character means a qualified name, so "x:id" matches only prefix x
        // with name id, while a bare "id" matches whatever the prefix.
        if (nameMatch.indexOf(":") > 0) {
            return nameMatch.equals(this.prefix + ":" + this.name);
        }
        return nameMatch.equals(this.name);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof String) {
            return this.matchesName((String)obj);
        }
        // Another attribute counts as equal when value and name agree; prefix and text are not
        // compared.
        if (obj instanceof NamespaceAttribute) {
            return this.value.equals(((NamespaceAttribute)obj).value) && this.name.equals(((NamespaceAttribute)obj).name);
        }
        return super.equals(obj);
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }
    
    @Override
    public String toString() {
        final StringBuffer s = new StringBuffer();
        // The quote switches to a single quote when the text holds a double quote, so text a"b
        // with prefix p and name id prints p:id='a"b'.
        if (this.prefix.length() > 0) {
            s.append(this.prefix + ":");
        }
        char c = '\"';
        if (this.text.indexOf("\"") >= 0) {
            c = '\'';
        }
        s.append(this.name + "=" + c + this.text + c);
        return s.toString();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
