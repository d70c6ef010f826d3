package RenvaLin;

/** What the engine asks of a connection: its capabilities and default catalog and schema. */
public interface Capabilities {
  boolean getBoolean(String name, boolean defaultValue);

  String getString(String name);

  String getDefaultCatalog();

  String getDefaultSchema();

  /** Converts dates to the connection's date values. */
  default Converter getDateConverter() {
    return new Converter();
  }
}
