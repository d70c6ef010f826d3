/*
 * Builds an XmlNode tree from element, attribute and text events, with head pointing at the
 * element currently open. The first startElement creates the root, and each later one adds a child
 * that becomes head. endElement climbs back to the parent; closing the root leaves head on it and
 * marks the buffer empty, so toString then renders the whole tree.
 */
package RenvaLin;

class HeaderBuffer {
    private String name;
    private XmlNode head;
    /**
     * True until a root element starts, and true again once the root closes or reset runs.
     */
    private boolean empty;
    private boolean keepFirst;

    public HeaderBuffer() {
        this.name = "";
        this.head = null;
        this.empty = true;
        this.keepFirst = true;
    }

    public HeaderBuffer(String name, boolean keepFirst) {
        this.name = "";
        this.head = null;
        this.empty = true;
        this.keepFirst = true;
        this.name = name;
        this.keepFirst = keepFirst;
    }

    public String getName() {
        return this.name;
    }

    public boolean isEmpty() {
        return this.empty;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Requires a started element, because head is used without a null check.
        this.head.writeTo("", sb, this.keepFirst);
        return sb.toString();
    }

    /**
     * Clears head and every ancestor up to the root, leaving head where it is.
     */
    public void reset() throws ProviderException {
        for (XmlNode node = this.head; node != null; node = node.getParent()) {
            node.clear();
        }
        this.empty = true;
    }

    /**
     * Clears only the current node, then drops the whole tree, so the next startElement begins a
     * new root.
     */
    public void clearAll() throws ProviderException {
        if (this.head != null) {
            this.head.clear();
        }
        this.head = null;
    }

    public void startElement(String elementName) throws ProviderException {
        String localName = stripPrefix(elementName);
        if (this.head == null) {
            this.head = new XmlNode(localName);
            this.empty = false;
        } else {
            XmlNode child = new XmlNode(localName);
            child.setParent(this.head);
            this.head.addChild(child);
            this.head = child;
        }
    }

    /**
     * Must follow a startElement, because head is used without a null check.
     */
    public void endElement() throws ProviderException {
        if (this.head.getParent() != null) {
            this.head = this.head.getParent();
        } else {
            this.empty = true;
        }
    }

    public void addAttribute(String attributeName, String value) throws ProviderException {
        String localName = stripPrefix(attributeName);
        // Attributes and text that arrive before any element are dropped.
        if (this.head != null) {
            this.head.setAttribute(localName, value);
        }
    }

    public void addText(String text) throws ProviderException {
        if (this.head != null) {
            this.head.appendText(text);
        }
    }

    // drops a namespace prefix such as "ns:" from the name
    private String stripPrefix(String qualifiedName) {
        // Only the first colon counts: "soap:Envelope" becomes "Envelope" and "a:b:c" becomes
        // "b:c".
        int indexOf = qualifiedName.indexOf(58);
        if (indexOf == -1) {
            return qualifiedName;
        }
        return qualifiedName.substring(indexOf + 1);
    }
}
