package RenvaLin;

/** A schema file (.rsd) that defines a table or view by script. */
public class SchemaDefinition {
  private final String name;
  private final String path;

  public SchemaDefinition(String name, String path) {
    this.name = name;
    this.path = path;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }
}
