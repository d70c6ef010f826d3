package RenvaLin;

/**
 * A catalog shown at the top of the catalog tree; its schemas are the nodes
 * under it.
 */
class CatalogInfo extends BaseDescriptor {
  private final String catalogName;

  public CatalogInfo(String catalogName) {
    this.catalogName = catalogName;
  }

  public String getCatalogName() {
    return catalogName;
  }

  @Override
  public String getDisplayName() {
    return catalogName;
  }

  @Override
  public String toString() {
    return catalogName;
  }
}
