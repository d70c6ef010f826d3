package RenvaLin;

import java.util.Vector;

/**
 * The attributes of one XML element, in document order, with their values as written in the part.
 */
public class XmlAttributes {
    private Vector names = new Vector();
    private Vector values = new Vector();

    public int getCount() {
        return names.size();
    }

    public String getName(int index) {
        return (String) names.get(index);
    }

    public String getValue(int index) {
        return (String) values.get(index);
    }

    public void add(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void clear() {
        names.clear();
        values.clear();
    }

    public void copyFrom(XmlAttributes other) {
        names.clear();
        values.clear();
        names.addAll(other.names);
        values.addAll(other.values);
    }

    /** The value of the named attribute (matched as find does), or "" when the element has none. */
    public String getValue(String name) {
        String value = find(name);
        return value == null ? "" : value;
    }

    /**
     * Returns the value of the named attribute, matched by qualified name first and then by local name,
     * or null when the element has no such attribute.
     */
    public String find(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (name.equals(names.get(i)))
                return (String) values.get(i);
        }
        for (int i = 0; i < names.size(); i++) {
            String n = (String) names.get(i);
            int colon = n.indexOf(':');
            if (colon >= 0 && !n.startsWith("xmlns") && name.equals(n.substring(colon + 1)))
                return (String) values.get(i);
        }
        return null;
    }
}
