package RenvaLin;

/** What the driver of a connection is: its product name (the JDBC driver name). */
public class ConnectorCapabilities {
  private final String name;

  public ConnectorCapabilities(String name) {
    this.name = name;
  }

  /** The product name ("Excel JDBC Driver"). */
  public String getName() {
    return name;
  }
}
