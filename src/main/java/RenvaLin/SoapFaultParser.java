package RenvaLin;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Finds the error in an XML response (a SOAP fault, or an error a service reports in a
 * successful response) at the error paths of the request's settings: "errormessagepath" and
 * "errorcodepath", each a list of paths such as /Envelope/Body/Fault/faultstring (names
 * without prefixes, "[n]" for the n-th child element whatever its name). The message joins
 * the texts found at the message paths with ": "; the code is the first text found at a code
 * path. A lenient parser takes a response that is not XML as one without an error.
 */
public class SoapFaultParser {
  private final String contentType;
  private final Hashtable errorPaths;
  private boolean lenient;
  private String message = "";
  private String code = "";

  public SoapFaultParser(String contentType, HttpRequestConfig settings) {
    this.contentType = contentType == null ? "" : contentType;
    this.errorPaths = settings == null || settings.getErrorPaths() == null ? new Hashtable() : settings.getErrorPaths();
  }

  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  /** Reads the response text. */
  public void setInput(String text) throws ProviderException {
    message = "";
    code = "";
    if (StringUtil.isEmpty(text) || text.trim().length() == 0) {
      return;
    }
    Document doc;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(false);
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setExpandEntityReferences(false);
      doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(text.trim())));
    } catch (Exception e) {
      if (lenient) {
        return;
      }
      throw new ProviderException("XmlParse", "The response (" + contentType + ") is not XML: " + e.getMessage(), e);
    }
    Vector<String> texts = new Vector<String>();
    for (String path : paths("errormessagepath")) {
      String t = find(doc, path);
      if (t.length() > 0 && !texts.contains(t)) {
        texts.add(t);
      }
    }
    message = String.join(": ", texts);
    for (String path : paths("errorcodepath")) {
      String t = find(doc, path);
      if (t.length() > 0) {
        code = t;
        break;
      }
    }
  }

  public String getErrorMessage() {
    return message;
  }

  public String getErrorCode() {
    return code;
  }

  private String[] paths(String name) {
    Object v = errorPaths.get(name);
    if (v instanceof String[]) {
      return (String[]) v;
    }
    if (v instanceof String) {
      return new String[] { (String) v };
    }
    return new String[0];
  }

  private static String find(Document doc, String path) {
    String[] steps = StringUtil2.split(path, "/", true, true);
    Element current = doc.getDocumentElement();
    if (steps.length == 0 || !localName(current).equals(steps[0])) {
      return "";
    }
    for (int i = 1; i < steps.length && current != null; i++) {
      String step = steps[i];
      int index = -1;
      if (step.startsWith("[") && step.endsWith("]")) {
        try {
          index = Integer.parseInt(step.substring(1, step.length() - 1));
        } catch (NumberFormatException e) {
          return "";
        }
      }
      Element next = null;
      int seen = 0;
      for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (!(n instanceof Element)) {
          continue;
        }
        if (index > 0 ? ++seen == index : localName(n).equals(step)) {
          next = (Element) n;
          break;
        }
      }
      current = next;
    }
    return current == null ? "" : current.getTextContent().trim();
  }

  private static String localName(Node n) {
    String name = n.getNodeName();
    int colon = name.indexOf(':');
    return colon < 0 ? name : name.substring(colon + 1);
  }
}
