package RenvaLin;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Turns XML content into records of a request (the rows of an XML response): each element at a
 * repeat element xpath ("/rows/row"; a name without '/' matches that element anywhere; without any,
 * the document element) is a record. Its attributes and text-only children are the columns, by
 * name; deeper elements are columns by their path joined with '.' (child.grandchild, child@attr),
 * or, by mode, kept as XML text (AGGREGATES), numbered when repeated (INDEXED: child.1, child.2),
 * or, at a sub-repeat xpath, one record per occurrence with the row's other columns (FLATTEN).
 * Element names (xpath -> column) rename columns and aggregate names (xpath -> column) keep an
 * element as XML text in any mode. Each record is given to the handlers (ResponseHandler: told
 * enterScope before, handle with the record after) and pushed through the request's context.
 */
public class XmlTableWriter {
  public static final int PLAIN = 0;
  public static final int AGGREGATES = 1;
  public static final int INDEXED = 2;
  public static final int FLATTEN = 3;

  private final Connection2 conn;
  private final StringBuilder content = new StringBuilder();
  private final List<ResponseHandler> handlers = new ArrayList<ResponseHandler>();
  private Hashtable aggregateNames = new Hashtable();
  private Hashtable elementNames = new Hashtable();
  private final List<String> repeatXpaths = new ArrayList<String>();
  private final List<String> subRepeatXpaths = new ArrayList<String>();
  private int mode = PLAIN;
  private int rows;
  private char separator = '.';
  private Hashtable<String, String> mappings = new Hashtable<String, String>();
  private AttributeReader mapped = new AttributeReader();
  private String nextPagePath;
  private String nextPage;

  public XmlTableWriter(Connection2 conn) {
    this.conn = conn;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /** Adds XML text of the content. */
  public void addText(String text) {
    if (text != null) {
      content.append(text);
    }
  }

  /** Adds characters of the content. */
  public void addCharacters(String text) {
    addText(text);
  }

  public void addCharacters(char[] chars, int offset, int length) {
    content.append(chars, offset, length);
  }

  /** A handler told of each record. */
  public void addHandler(ResponseHandler handler) {
    handlers.add(handler);
  }

  /** Gives a record of an enclosing reader to this writer's handlers. */
  public void handle(Connection2 record) throws ProviderException {
    for (ResponseHandler h : handlers) {
      h.handle(record);
    }
  }

  public void setAggregateNames(Hashtable names) {
    aggregateNames = names == null ? new Hashtable() : names;
  }

  public void setElementNames(Hashtable names) {
    elementNames = names == null ? new Hashtable() : names;
  }

  public void setRepeatElementXpath(String xpath) {
    repeatXpaths.clear();
    if (!StringUtil.isEmpty(xpath)) {
      repeatXpaths.add(xpath);
    }
  }

  public void setRepeatElementXpaths(ArrayList<String> xpaths) {
    repeatXpaths.clear();
    for (String x : xpaths) {
      if (!StringUtil.isEmpty(x)) {
        repeatXpaths.add(x);
      }
    }
  }

  /** The xpaths of repeated elements inside a row that give a record each (FLATTEN). */
  public void setSubRepeatElementXpaths(List<String> xpaths) {
    subRepeatXpaths.clear();
    subRepeatXpaths.addAll(xpaths);
  }

  /** The character that joins the names of nested elements in column names ('.' by default). */
  public void setSeparator(char separator) {
    this.separator = separator;
  }

  /** Values at xpaths outside the records (xpath -> column) that each record gets. */
  public void setMappings(Hashtable<String, String> map) {
    mappings = map == null ? new Hashtable<String, String>() : map;
  }

  /** The xpath of the next page's token in the content; getNextPage() gives its value once read. */
  public void setNextPagePath(String xpath) {
    nextPagePath = xpath;
  }

  /** The value at the next page path in the last content read, null when it has none. */
  public String getNextPage() {
    return nextPage;
  }

  /** The number of records pushed. */
  public int getRowCount() {
    return rows;
  }

  /** Reads the content added so far and pushes its records. */
  public void flush() throws ProviderException {
    if (content.toString().trim().length() == 0) {
      nextPage = null;
      return;
    }
    Element root;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setExpandEntityReferences(false);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      root = f.newDocumentBuilder().parse(new InputSource(new StringReader(content.toString()))).getDocumentElement();
    } catch (Exception e) {
      throw new ProviderException("xml:parse", "The XML content could not be read: " + ExceptionUtils.describe(e), e);
    }
    content.setLength(0);
    mapped = new AttributeReader();
    for (String xpath : mappings.keySet()) {
      String v = valueAt(root, xpath);
      if (v != null) {
        mapped.add(mappings.get(xpath), v);
      }
    }
    nextPage = StringUtil.isEmpty(nextPagePath) ? null : valueAt(root, nextPagePath);
    walk(root, "/" + root.getNodeName());
  }

  /** The text of the first element at an absolute xpath, or null. */
  private static String valueAt(Element root, String xpath) {
    String[] steps = xpath.substring(xpath.startsWith("/") ? 1 : 0).split("/");
    Element e = steps[0].equals(root.getNodeName()) ? root : null;
    for (int i = 1; i < steps.length && e != null; i++) {
      Element next = null;
      NodeList children = e.getChildNodes();
      for (int j = 0; j < children.getLength() && next == null; j++) {
        if (children.item(j) instanceof Element && children.item(j).getNodeName().equals(steps[i])) {
          next = (Element) children.item(j);
        }
      }
      e = next;
    }
    return e == null ? null : e.getTextContent();
  }

  private boolean isRepeat(String path, Element e) {
    if (repeatXpaths.isEmpty()) {
      return e.getParentNode() == e.getOwnerDocument();
    }
    for (String x : repeatXpaths) {
      if (x.startsWith("/") ? matches(x, path) : x.equals(e.getNodeName())) {
        return true;
      }
    }
    return false;
  }

  private static boolean matches(String xpath, String path) {
    String[] a = xpath.substring(1).split("/");
    String[] b = path.substring(1).split("/");
    if (a.length != b.length) {
      return false;
    }
    for (int i = 0; i < a.length; i++) {
      if (!a[i].equals("*") && !a[i].equals(b[i])) {
        return false;
      }
    }
    return true;
  }

  private void walk(Element e, String path) throws ProviderException {
    if (isRepeat(path, e)) {
      row(e, path);
      return;
    }
    NodeList children = e.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof Element) {
        Element c = (Element) children.item(i);
        walk(c, path + "/" + c.getNodeName());
      }
    }
  }

  private void row(Element e, String path) throws ProviderException {
    AttributeReader record = new AttributeReader();
    String subPath = null;
    List<Element> subs = new ArrayList<Element>();
    if (mode == FLATTEN) {
      NodeList children = e.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        if (children.item(i) instanceof Element) {
          Element c = (Element) children.item(i);
          String p = path + "/" + c.getNodeName();
          for (String x : subRepeatXpaths) {
            if (x.startsWith("/") ? matches(x, p) : x.equals(c.getNodeName())) {
              subs.add(c);
              subPath = p;
            }
          }
        }
      }
    }
    columns(e, path, "", record, subs);
    if (subs.isEmpty()) {
      push(record);
      return;
    }
    for (Element s : subs) {
      AttributeReader r = new AttributeReader(record, false);
      columns(s, subPath, s.getNodeName() + separator, r, null);
      push(r);
    }
  }

  private void columns(Element e, String path, String prefix, AttributeReader record, List<Element> skip) {
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      if (a.getName().startsWith("xmlns")) {
        continue;
      }
      String name = prefix.length() == 0 ? a.getName() : prefix.substring(0, prefix.length() - 1) + "@" + a.getName();
      record.add(column(path + "/@" + a.getName(), name), a.getValue());
    }
    NodeList children = e.getChildNodes();
    Hashtable<String, Integer> seen = new Hashtable<String, Integer>();
    for (int i = 0; i < children.getLength(); i++) {
      if (!(children.item(i) instanceof Element) || skip != null && skip.contains(children.item(i))) {
        continue;
      }
      Element c = (Element) children.item(i);
      String p = path + "/" + c.getNodeName();
      int n = seen.containsKey(c.getNodeName()) ? seen.get(c.getNodeName()) + 1 : 1;
      seen.put(c.getNodeName(), n);
      String name = prefix + c.getNodeName() + (mode == INDEXED && count(e, c.getNodeName()) > 1 ? "." + n : "");
      boolean nested = hasElements(c);
      if (aggregateNames.get(p) != null) {
        record.add((String) aggregateNames.get(p), toXml(c));
      } else if (!nested && c.getAttributes().getLength() == 0) {
        record.add(column(p, name), c.getTextContent());
      } else if (mode == AGGREGATES) {
        record.add(column(p, name), toXml(c));
      } else {
        columns(c, p, name + separator, record, null);
        if (!nested && c.getTextContent().length() > 0) {
          record.add(column(p, name), c.getTextContent());
        }
      }
    }
  }

  private String column(String xpath, String name) {
    Object mapped = elementNames.get(xpath);
    return mapped != null ? (String) mapped : name;
  }

  private static int count(Element parent, String name) {
    int n = 0;
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof Element && children.item(i).getNodeName().equals(name)) {
        n++;
      }
    }
    return n;
  }

  private static boolean hasElements(Element e) {
    NodeList children = e.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
        return true;
      }
    }
    return false;
  }

  private static String toXml(Element e) {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      java.io.StringWriter w = new java.io.StringWriter();
      t.transform(new DOMSource(e), new StreamResult(w));
      return w.toString();
    } catch (Exception ex) {
      return e.getTextContent();
    }
  }

  private void push(AttributeReader record) throws ProviderException {
    for (ResponseHandler h : handlers) {
      h.enterScope(conn);
    }
    conn.beginScope();
    for (String key : mapped.keys()) {
      if (record.count(key) == 0) {
        record.set(key, mapped.get(key));
      }
    }
    for (String key : record.keys()) {
      for (int i = 0; i < record.count(key); i++) {
        conn.setValue(key, record.get(key, i), i);
      }
    }
    Connection2 item = conn.derive(new AttributeReader(conn.getOutput(), false));
    for (ResponseHandler h : handlers) {
      h.handle(item);
    }
    conn.flush();
    rows++;
  }
}
