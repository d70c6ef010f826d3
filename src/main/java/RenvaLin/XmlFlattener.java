package RenvaLin;

import java.io.StringReader;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Flattens XML to text for XML_EXTRACT: the text of the nodes the names select, joined by commas.
 * A name starting with / is an XPath; another name selects the elements of that (local) name.
 */
class XmlFlattener {
  public String flatten(String xml, String[] names) throws ProviderException {
    if (xml == null) {
      return null;
    }
    Document doc = parse(xml);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < names.length; i++) {
      String name = names[i] == null ? "" : names[i].trim();
      if (name.length() == 0) {
        continue;
      }
      NodeList nodes;
      try {
        nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
            name.startsWith("/") ? name : "//*[local-name()='" + name.replace("'", "") + "']", doc, XPathConstants.NODESET);
      } catch (Exception e) {
        throw ExceptionMessages.newException("XML_EXTRACT", "{0}  For xpath = {1}.", e.getMessage(), name);
      }
      for (int j = 0; j < nodes.getLength(); j++) {
        Node n = nodes.item(j);
        if (sb.length() > 0) {
          sb.append(',');
        }
        sb.append(n.getTextContent());
      }
    }
    return sb.toString();
  }

  private static Document parse(String xml) throws ProviderException {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      DocumentBuilder b = f.newDocumentBuilder();
      return b.parse(new InputSource(new StringReader(xml)));
    } catch (Exception e) {
      throw ExceptionMessages.newException("XML_EXTRACT", "The parameter is not a valid value.");
    }
  }
}
