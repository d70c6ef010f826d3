package RenvaLin;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An updategram: an XML document of sync blocks (sync elements in the updategram namespace
 * urn:schemas-microsoft-com:xml-updategram), each with a before and an after element whose child
 * elements are rows: the element name is the table, its attributes (or child elements) the columns.
 * Rows of before and after are paired by their updg:id, else in order; a row only after is inserted,
 * one only before deleted, a pair updated.
 */
public class Updategram {
  static final String NAMESPACE = "urn:schemas-microsoft-com:xml-updategram";
  private final List<SyncBlock> blocks = new ArrayList<SyncBlock>();

  public Updategram(String xml) throws ProviderException {
    Element root;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    } catch (Exception e) {
      throw new ProviderException("Updategram", Messages.format("The updategram is not a valid XML document: {0}", StringUtil.getMessage(e)), e);
    }
    for (Element sync : children(root, "sync")) {
      List<Element> before = rows(sync, "before");
      List<Element> after = rows(sync, "after");
      SyncBlock block = new SyncBlock();
      List<Element> paired = new ArrayList<Element>();
      for (int i = 0; i < before.size(); i++) {
        Element b = before.get(i);
        Element a = match(b, i, after);
        if (a != null) {
          paired.add(a);
        }
        block.add(new SyncOperation(b.getLocalName(), columns(b), a == null ? null : columns(a)));
      }
      for (Element a : after) {
        if (!paired.contains(a)) {
          block.add(new SyncOperation(a.getLocalName(), null, columns(a)));
        }
      }
      blocks.add(block);
    }
    if (blocks.isEmpty()) {
      throw new ProviderException("Updategram", Messages.format("The updategram has no sync block."));
    }
  }

  public SyncBlock[] getSyncBlocks() {
    return blocks.toArray(new SyncBlock[0]);
  }

  /** The after row of a before row: the one of the same updg:id, else the one at the same place when neither has an id. */
  private static Element match(Element before, int index, List<Element> after) {
    String id = before.getAttributeNS(NAMESPACE, "id");
    for (Element a : after) {
      if (!id.isEmpty() && id.equals(a.getAttributeNS(NAMESPACE, "id")) && a.getLocalName().equals(before.getLocalName())) {
        return a;
      }
    }
    if (id.isEmpty() && index < after.size() && after.get(index).getAttributeNS(NAMESPACE, "id").isEmpty()
        && after.get(index).getLocalName().equals(before.getLocalName())) {
      return after.get(index);
    }
    return null;
  }

  private static List<Element> children(Element parent, String updgName) {
    List<Element> out = new ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && NAMESPACE.equals(n.getNamespaceURI()) && updgName.equals(n.getLocalName())) {
        out.add((Element) n);
      }
    }
    return out;
  }

  private static List<Element> rows(Element sync, String part) {
    List<Element> out = new ArrayList<Element>();
    for (Element p : children(sync, part)) {
      for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element) {
          out.add((Element) n);
        }
      }
    }
    return out;
  }

  /** The columns of a row: its attributes outside the updategram namespace, then its child elements' text. */
  private static Map<String, String> columns(Element row) {
    Map<String, String> out = new LinkedHashMap<String, String>();
    NamedNodeMap attrs = row.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Node a = attrs.item(i);
      String ns = a.getNamespaceURI();
      if (!NAMESPACE.equals(ns) && !"http://www.w3.org/2000/xmlns/".equals(ns)) {
        out.put(a.getLocalName() != null ? a.getLocalName() : a.getNodeName(), a.getNodeValue());
      }
    }
    for (Node n = row.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        out.put(n.getLocalName(), n.getTextContent());
      }
    }
    return out;
  }
}
