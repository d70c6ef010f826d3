package RenvaLin;

/**
 * A column shown under its table in the catalog tree.
 */
class ColumnInfo2 extends BaseDescriptor {
  private final String name;
  private final String typeName;

  public ColumnInfo2(String name, String typeName) {
    this.name = name;
    this.typeName = typeName;
  }

  public String getName() {
    return name;
  }

  public String getTypeName() {
    return typeName;
  }

  @Override
  public String getDisplayName() {
    return typeName == null ? name : name + " (" + typeName + ")";
  }
}
