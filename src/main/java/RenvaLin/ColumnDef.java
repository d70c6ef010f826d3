package RenvaLin;

/**
 * A column a statement names (a column reference in a select list or a
 * condition, t.col with the table it is qualified by) or defines: its name
 * and, in a column definition (CREATE TABLE), the name of its data type.
 */
public class ColumnDef extends Expression2 implements Column {
  public String name;
  public String dataType;
  /** The collation a comparison of the column uses (COLLATE ...), or null. */
  public String collation;
  private QualifiedName table;
  private String alias;

  public ColumnDef(String name) {
    this(name, (String) null);
  }

  public ColumnDef(String name, String dataType) {
    this.name = name;
    this.dataType = dataType;
  }

  /** A reference to the column of the given table (null when not qualified). */
  public ColumnDef(QualifiedName table, String name) {
    this.table = table;
    this.name = name;
  }

  /** A reference to the column of the given table, selected under the alias. */
  public ColumnDef(QualifiedName table, String name, String alias) {
    this(table, name);
    this.alias = alias;
  }

  public String getName() {
    return name;
  }

  /** The name of the column, without its table. */
  public String getColumnName() {
    return name;
  }

  /** The table the reference is qualified by (t in t.col), or null. */
  public QualifiedName getTable() {
    return table;
  }

  public String getAlias() {
    return StringUtil.isEmpty(alias) ? name : alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public String getDataType() {
    return dataType;
  }

  private ResultColumn2 resultColumn;

  @Override
  public ResultColumn2 getResultColumn() {
    return resultColumn;
  }

  @Override
  public void setResultColumn(ResultColumn2 column) {
    this.resultColumn = column;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (table != null && table.toString().length() > 0) {
      sb.append(table).append('.');
    }
    sb.append(NameResolver2.quote(name));
    if (!StringUtil.isEmpty(dataType)) {
      sb.append(' ').append(dataType);
    }
    if (collation != null) {
      sb.append(" COLLATE ").append(collation);
    }
    return sb.toString();
  }
}
