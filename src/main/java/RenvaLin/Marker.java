package RenvaLin;

import java.sql.Types;

/**
 * The column a query plan marks the rows of a query with (the plan of a UNION): it stands for the
 * query's table, by name.
 */
class Marker implements Column {
  private final QualifiedName table;

  public Marker() {
    this(null);
  }

  public Marker(QualifiedName table) {
    this.table = table;
  }

  @Override
  public String getName() {
    return table == null || StringUtil.isEmpty(table.getTable()) ? "*" : table.getTable() + ".*";
  }

  @Override
  public String getAlias() {
    return getName();
  }

  @Override
  public QualifiedName getTable() {
    return table;
  }

  @Override
  public TypedValue getValue() {
    return new TypedValue(ValueType.NULL, null);
  }

  /** The metadata of the marked rows' column. */
  public ColumnInfo getInfo() {
    String t = table == null ? "" : table.getTable();
    return new ColumnInfo(0, "", "", t, getName(), Types.OTHER, 0, 0, 0, 0, false, false, false, true, true, false,
        false, null, null, null);
  }
}
