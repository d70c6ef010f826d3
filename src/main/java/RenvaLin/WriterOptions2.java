package RenvaLin;

/**
 * The events of the XML a component writes in pieces (the body of a request it sends): text, raw
 * markup, elements with their namespace, comments, CDATA, attributes and namespace declarations.
 * A component that sends no XML ignores them.
 */
public interface WriterOptions2 {
  void putString(String v);

  void putRaw(String v);

  void putElement(String name, String value, String namespace, boolean empty);

  void putComment(String v);

  void putValues(String name, String[] values);

  void putCData(String v);

  void startElement(String name);

  void endElement(String name);

  void putAttribute(String name, String value);

  void writeElement(String name, String value, String namespace, boolean empty);

  void putNamespace(String prefix, String uri);
}
