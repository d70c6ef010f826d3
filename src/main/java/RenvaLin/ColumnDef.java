package RenvaLin;

/**
 * A column a statement names (a column reference in a select list or a
 * condition) or defines: its name and, in a column definition (CREATE TABLE),
 * the name of its data type.
 */
public class ColumnDef extends Expression2 implements Column {
  public String name;
  public String dataType;

  public ColumnDef(String name) {
    this(name, null);
  }

  public ColumnDef(String name, String dataType) {
    this.name = name;
    this.dataType = dataType;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return name;
  }

  @Override
  public String toString() {
    return StringUtil.isEmpty(dataType) ? name : name + " " + dataType;
  }
}
