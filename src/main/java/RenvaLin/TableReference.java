package RenvaLin;

/**
 * All the columns of a table as one item of a select list: * or t.*
 * (also the argument of COUNT(*)).
 */
public class TableReference extends Expression2 implements Column {
  private final QualifiedName table;

  /** All the columns of the given table, or of every table of the statement when null. */
  public TableReference(QualifiedName table) {
    this.table = table;
  }

  /** The table of t.*, or null for *. */
  public QualifiedName getTable() {
    return table;
  }

  public String getName() {
    return toString();
  }

  public String getAlias() {
    return getName();
  }

  @Override
  public String toString() {
    return table == null || table.toString().length() == 0 ? "*" : table + ".*";
  }
}
