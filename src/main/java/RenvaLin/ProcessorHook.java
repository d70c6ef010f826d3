package RenvaLin;

/** The events an XML reader (XmlPushParser) fires on the component that owns it; each does nothing unless overridden. */
public interface ProcessorHook {
  default void fireNamespace(String uri) {
  }

  default void fireAttribute(String k, String v) {
  }

  default void fireValue(String value) {
  }

  default void fireText(String text) {
  }

  default void fireComment(String comment, String[] s) {
  }

  default void fireEntityDeclaration(String entity, String type, String notation, boolean forParsing) {
  }

  default void fireEntity(String entity, String value, String notation, boolean forParsing) {
  }

  default void fireDoctype(String doctypeInfo) {
  }

  default void fireCharacters(String text) {
  }

  default void fireEntityValue(String entity, String value) {
  }

  default void fireData(String text) {
  }

  default void fireError(int code, String description) {
  }
}
