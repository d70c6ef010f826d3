package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a fetched feed into items of the context: each RSS item or Atom entry becomes an item
 * attached to the current item (EntityContext.attach). Their elements become attributes: the RSS
 * and Atom elements as rss:title, rss:description, rss:link, rss:guid, rss:pubdate, rss:author,
 * rss:category; elements of other namespaces by their prefixed names (their namespaces declared
 * on the item); elements of the anonymous namespace by their local names. A feed that is an
 * error document (error with code and message) gives its code and message instead.
 */
public class FeedParser {
  static final String ANONYMOUS = "http://www.feedserver.example/ns?Ops/v2/anonymous/";
  private static final String ATOM = "http://www.w3.org/2005/Atom";

  private final RenderContext context;
  private String errorCode;
  private String errorMessage;
  private int count;

  public FeedParser(RenderContext context) {
    this.context = context;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  /** The number of items read. */
  public int getCount() {
    return count;
  }

  public void parse(String text) throws ProviderException {
    parse(new InputSource(new StringReader(text == null ? "" : text)));
  }

  public void parse(byte[] data) throws ProviderException {
    parse(new InputSource(new ByteArrayInputStream(data == null ? new byte[0] : data)));
  }

  private void parse(InputSource source) throws ProviderException {
    Document doc;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setExpandEntityReferences(false);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder b = f.newDocumentBuilder();
      doc = b.parse(source);
    } catch (Exception e) {
      throw new ProviderException("rsb:feed_parse", "The feed could not be read: " + ExceptionUtils.describe(e), e);
    }
    Element root = doc.getDocumentElement();
    if (local(root).equals("error")) {
      errorCode = root.hasAttribute("code") ? root.getAttribute("code") : text(child(root, "code"));
      errorMessage = root.hasAttribute("message") ? root.getAttribute("message") : text(child(root, "message"));
      if (StringUtil.isEmpty(errorCode)) {
        errorCode = "rsb:remote_error";
      }
      return;
    }
    boolean atom = local(root).equals("feed");
    readItems(root, atom ? "entry" : "item", atom);
  }

  private void readItems(Element parent, String itemName, boolean atom) throws ProviderException {
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (!(children.item(i) instanceof Element)) {
        continue;
      }
      Element e = (Element) children.item(i);
      if (local(e).equals(itemName)) {
        context.getContext().attach(readItem(e, atom));
        count++;
      } else if (local(e).equals("channel")) {
        readItems(e, itemName, atom);
      }
    }
  }

  private EntityContext readItem(Element entry, boolean atom) {
    EntityContext item = new EntityContext(atom ? "entry" : "item");
    NodeList children = entry.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (!(children.item(i) instanceof Element)) {
        continue;
      }
      Element e = (Element) children.item(i);
      String ns = e.getNamespaceURI();
      String local = local(e);
      if (ns == null || ns.equals(ATOM)) {
        String name = standardName(local, atom);
        String value = text(e);
        if (local.equals("link") && e.hasAttribute("href")) {
          value = e.getAttribute("href");
        } else if (local.equals("category") && e.hasAttribute("term")) {
          value = e.getAttribute("term");
        } else if (local.equals("author") && child(e, "name") != null) {
          value = text(child(e, "name"));
        }
        item.add(name, value);
      } else if (ns.equals(ANONYMOUS)) {
        item.add(local, text(e));
      } else {
        String prefix = e.getPrefix() == null ? "ns" : e.getPrefix();
        item.declareNamespace(prefix, ns);
        item.add(prefix + ":" + local, text(e));
      }
    }
    return item;
  }

  private static String standardName(String local, boolean atom) {
    String l = local.toLowerCase();
    if (atom) {
      if (l.equals("summary") || l.equals("content")) {
        return "rss:description";
      } else if (l.equals("id")) {
        return "rss:guid";
      } else if (l.equals("updated") || l.equals("published")) {
        return "rss:pubdate";
      }
    }
    return "rss:" + l;
  }

  private static String local(Element e) {
    return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
  }

  private static Element child(Element parent, String name) {
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (n instanceof Element && local((Element) n).equals(name)) {
        return (Element) n;
      }
    }
    return null;
  }

  private static String text(Element e) {
    return e == null ? "" : e.getTextContent();
  }
}
