package RenvaLin;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Base of the parsers of one RosettaNet (RNIF) header document, such as the Preamble: load
 * reads the XML (element names are matched without their prefixes; DTDs are not fetched) and
 * calls parse, which reads the values by their paths. Format 0 is RNIF 2.0, format 1 RNIF 1.1.
 */
public abstract class ParserBase {
	protected final Object lock;
	private final String rootName;
	private int format = 0;
	protected boolean modified = false;
	private Document document;

	public ParserBase(Object lockTarget, String rootName) {
		this.lock = lockTarget == null ? this : lockTarget;
		this.rootName = rootName;
	}

	public String getRootName() {
		return rootName;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		if (format != 0 && format != 1)
			throw new CompressionException(3001, "Unknown RNIF format " + format + ".");
		this.format = format;
	}

	/** Whether a value was set since the last load or reset. */
	public boolean isModified() {
		return modified;
	}

	protected void clearModified() {
		modified = false;
	}

	/** Sets every value back to its default. */
	protected void reset() {
	}

	/** Reads the values out of the loaded document. */
	protected abstract void parse() throws CompressionException;

	/** Reads a header document; its root element must carry this parser's root name. */
	public void load(String xml) throws CompressionException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			f.setValidating(false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setExpandEntityReferences(false);
			DocumentBuilder b = f.newDocumentBuilder();
			doc = b.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new CompressionException(e, 3002, "The " + rootName + " is not well-formed XML: " + e.getMessage());
		}
		if (!localName(doc.getDocumentElement()).equals(rootName))
			throw new CompressionException(3003, "Expected a " + rootName + " document, found " + doc.getDocumentElement().getNodeName() + ".");
		synchronized (lock) {
			document = doc;
			reset();
			parse();
			clearModified();
		}
	}

	/**
	 * Sets target to the text of the element at an absolute path such as
	 * "/Preamble/GlobalUsageCode"; a required element that is missing is an error.
	 */
	protected void readValue(BufferList target, String path, boolean required) throws CompressionException {
		Element e = find(path);
		if (e == null) {
			if (required)
				throw new CompressionException(3004, "Required element " + path + " is missing from the " + rootName + ".");
			target.set("");
			return;
		}
		target.set(e.getTextContent().trim());
	}

	protected void setValue(BufferList target, String value) throws CompressionException {
		target.set(value == null ? "" : value);
		modified = true;
	}

	private Element find(String path) {
		if (document == null)
			return null;
		String[] steps = StringUtil2.split(path, "/", true, true);
		Element current = document.getDocumentElement();
		if (steps.length == 0 || !localName(current).equals(steps[0]))
			return null;
		for (int i = 1; i < steps.length && current != null; i++) {
			Element next = null;
			for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && localName(n).equals(steps[i])) {
					next = (Element) n;
					break;
				}
			}
			current = next;
		}
		return current;
	}

	private static String localName(Node n) {
		String name = n.getNodeName();
		int colon = name.indexOf(':');
		return colon < 0 ? name : name.substring(colon + 1);
	}
}
