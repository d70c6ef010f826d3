package RenvaLin;

/**
 * Receives the events of a MarkupTokenizer. A start tag is reported before its attributes; each
 * attribute is reported by name, its value being the tokenizer's current value.
 */
interface TokenHandler {
    void onStartTag(String namespacePrefix, String localName, String qualifiedName, boolean selfClosing);

    void onEndTag(String namespacePrefix, String localName, String qualifiedName, boolean selfClosing);

    void onAttribute(String name);

    void onText(String text);

    void onWhitespace(String text);

    /** An entity reference; value[0] holds the replacement text and may be changed. */
    void onEntity(String name, String[] value);

    void onProcessingInstruction(String text);

    void onComment(String text);

    void onCData(String openingTag, String body);

    void onDeclaration(String text);
}
