package RenvaLin;

/** A schema of a catalog. */
public class Schema {
  private final String catalogName;
  private final String name;
  private final String description;

  public Schema(String catalogName, String name, String description) {
    this.catalogName = catalogName;
    this.name = name;
    this.description = description;
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }
}
