package RenvaLin;

import java.util.Vector;

/**
 * A part handler that rebuilds parts: besides the XmlHandler events it gives the markup of the element
 * being reported (getCurrentXml) and the attributes of elements kept for writing the part back.
 */
public class XmlPartParser extends XmlHandler {
    private Vector storedNames = new Vector();
    private Vector storedAttributes = new Vector();

    public void parse(SheetSource source) {
        storedNames.clear();
        storedAttributes.clear();
        parse(source.getText());
    }

    /** The markup of the element being reported: its start tag in startElement, the whole element in endElement. */
    protected String getCurrentXml() {
        return getCapturedXml();
    }

    /** Value of an attribute of the element being reported (also in its endElement), or "". */
    protected String getElementAttribute(String name) {
        return getAttribute(name);
    }

    /** Keeps the attributes of the element being started, to be read back with getStoredAttribute. */
    protected void storeAttributes() {
        XmlAttributes copy = new XmlAttributes();
        copy.copyFrom(getAttributes());
        storedNames.add(getCapturedXml());
        storedAttributes.add(copy);
    }

    /** The value of an attribute stored for the element whose start tag begins with the given name. */
    protected String getStoredAttribute(String element, String name) {
        for (int i = storedNames.size() - 1; i >= 0; i--) {
            String tag = (String) storedNames.get(i);
            if (tag.startsWith("<" + element + " ") || tag.startsWith("<" + element + ">") || tag.startsWith("<" + element + "/")) {
                String value = ((XmlAttributes) storedAttributes.get(i)).find(name);
                return value == null ? "" : value;
            }
        }
        return "";
    }
}
