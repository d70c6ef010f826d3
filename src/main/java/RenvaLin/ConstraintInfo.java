package RenvaLin;

import java.util.List;

/**
 * A constraint of a table (primary or foreign key) shown in the catalog tree.
 */
class ConstraintInfo extends BaseDescriptor {
  private final String name;
  private final String type;
  private final List<String> columns;

  public ConstraintInfo(String name, String type, List<String> columns) {
    this.name = name;
    this.type = type;
    this.columns = columns;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public List<String> getColumns() {
    return columns;
  }

  @Override
  public String getDisplayName() {
    return name + " " + columns;
  }
}
