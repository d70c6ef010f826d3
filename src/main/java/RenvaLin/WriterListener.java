package RenvaLin;

/** Told of what an XML reader (XmlWriter.readXml) finds; each event does nothing unless overridden. */
public interface WriterListener {
  default void onNamespace(String uri) {
  }

  default void onAttribute(String name, String value) {
  }

  /** The text of an element that ended. */
  default void onValue(String value) {
  }

  default void onText(String text) {
  }

  default void onComment(String comment, String[] s) {
  }

  default void onEntityDeclaration(String entity, String type, String notation, boolean forParsing) {
  }

  default void onEntity(String entity, String value, String notation, boolean forParsing) {
  }

  default void onDoctype(String doctype) {
  }

  default void onCharacters(String text) {
  }

  default void onEntityValue(String entity, String value) {
  }

  default void onData(String text) {
  }

  default void onError(int code, String description) {
  }
}
