package RenvaLin;

import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML document read whole, whose elements are selected by path ("/Envelope/Body/Fault/Detail/Text";
 * names are local names, without prefixes; "[n]" picks the n-th of a name, from 1; "*" matches any
 * name). select() makes an element current; getText() and getOuterXml() read it.
 */
public class XPathReader {
  private Document document;
  private Element current;
  private boolean lenient;

  /** Lenient: selecting a path that is not there gives no element (getText() ""), instead of an error. */
  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  public void load(String xml) throws ProviderException {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      document = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml == null ? "" : xml)));
      current = document.getDocumentElement();
    } catch (Exception e) {
      throw new ProviderException("XmlParse", "The XML could not be read: " + StringUtil.getMessage(e), e);
    }
  }

  public boolean hasPath(String path) {
    return find(path) != null;
  }

  public void select(String path) throws ProviderException {
    Element e = find(path);
    if (e == null && !lenient) {
      throw new ProviderException("XmlParse", "The XML has no element at " + path + ".");
    }
    current = e;
  }

  /** The text inside the current element. */
  public String getText() {
    return current == null ? "" : current.getTextContent();
  }

  /** The current element as XML text, with the namespace declarations it uses. */
  public String getOuterXml() throws ProviderException {
    if (current == null) {
      return "";
    }
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter out = new StringWriter();
      t.transform(new DOMSource(current), new StreamResult(out));
      return out.toString();
    } catch (Exception e) {
      throw new ProviderException("XmlParse", StringUtil.getMessage(e), e);
    }
  }

  private Element find(String path) {
    if (document == null || path == null) {
      return null;
    }
    Element e = null;
    for (String step : path.split("/")) {
      if (step.length() == 0) {
        continue;
      }
      String name = step;
      int index = 1;
      int open = step.indexOf('[');
      if (open > 0 && step.endsWith("]")) {
        name = step.substring(0, open);
        try {
          index = Integer.parseInt(step.substring(open + 1, step.length() - 1).trim());
        } catch (NumberFormatException bad) {
          return null;
        }
      }
      int colon = name.indexOf(':');
      name = colon < 0 ? name : name.substring(colon + 1);
      if (e == null) {
        e = matches(document.getDocumentElement(), name) && index == 1 ? document.getDocumentElement() : null;
      } else {
        Element found = null;
        int seen = 0;
        for (Node n = e.getFirstChild(); n != null && found == null; n = n.getNextSibling()) {
          if (n instanceof Element && matches((Element) n, name) && ++seen == index) {
            found = (Element) n;
          }
        }
        e = found;
      }
      if (e == null) {
        return null;
      }
    }
    return e;
  }

  private static boolean matches(Element e, String name) {
    String local = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    return name.equals("*") || local.equals(name);
  }
}
