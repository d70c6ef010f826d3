package RenvaLin;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads the error a service sent in a response body (JSON, or the XML of S3-style stores):
 * its message and code, and whether it is one to retry.
 */
public class ErrorParser {
  private final String provider;
  private final ErrorRules rules;
  private String message;
  private String code;

  public ErrorParser(String provider, ErrorRules rules) {
    this.provider = provider;
    this.rules = rules;
  }

  public String getMessage() {
    return message;
  }

  public String getCode() {
    return code;
  }

  /** Reads the body; returns a retryable error when the service code asks for a retry, else null. */
  public ValueMismatchException parse(byte[] body) {
    message = null;
    code = null;
    if (body == null || body.length == 0) {
      return null;
    }
    String text = new String(body, java.nio.charset.StandardCharsets.UTF_8).trim();
    if (text.startsWith("<")) {
      readXml(body);
    } else {
      try {
        Object root = PagedResponseReader.parseJson(text);
        for (String p : rules.getMessagePaths()) {
          if (message == null && p.startsWith("/json")) {
            message = PagedResponseReader.selectText(root, p);
          }
        }
        for (String p : rules.getCodePaths()) {
          if (code == null && p.startsWith("/json")) {
            code = PagedResponseReader.selectText(root, p);
          }
        }
      } catch (ProviderException e) {
        message = text.length() > 500 ? text.substring(0, 500) : text;
      }
    }
    if (!StringUtil.isEmpty(provider) && !StringUtil.isEmpty(message)) {
      message = provider + ": " + message;
    }
    if (code != null && rules.isRetryCode(code)) {
      return new ValueMismatchException(code, StringUtil.defaultIfEmpty(message, code));
    }
    return null;
  }

  private void readXml(byte[] body) {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      javax.xml.parsers.DocumentBuilder builder = f.newDocumentBuilder();
      builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
      Document doc = builder.parse(new ByteArrayInputStream(body));
      message = firstText(doc, "Message");
      code = firstText(doc, "Code");
    } catch (Exception e) {
      message = null;
    }
  }

  private static String firstText(Document doc, String tag) {
    NodeList nodes = doc.getElementsByTagName(tag);
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
  }

  /** The retryable error for an HTTP status that means "try again later", else null. */
  public ValueMismatchException errorForCode(int status) {
    switch (status) {
      case 429:
      case 502:
      case 503:
      case 504:
      case 524:
        return new ValueMismatchException(String.valueOf(status), "HTTP protocol error. " + status);
      default:
        return null;
    }
  }
}
