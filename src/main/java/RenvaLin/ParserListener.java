package RenvaLin;

/**
 * Receives the tokens of a markup document from a DocumentParser, in document order; id is the
 * token's number (1 for the first).
 */
public interface ParserListener {
  /** A run of text (entities decoded; CDATA sections as they are). */
  void onText(int id, String text);

  /** The content of the document type declaration, &lt;!DOCTYPE content&gt;, as UTF-8. */
  void onDocumentType(byte[] documentType);

  /**
   * An element tag: its qualified name, the depth of the element (1 for the root), the raw text of
   * its attributes, its namespace prefix ("" for none), its local name, and the kind of tag:
   * DocumentParser.START_TAG, END_TAG or EMPTY_TAG.
   */
  void onElement(int id, String name, int depth, String attributes, String prefix, String localName, int kind);
}
