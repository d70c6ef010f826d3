package RenvaLin;

/** Builds a column reference: the column it names, the table it is qualified by and its alias. */
final class ColumnDefBuilder {
  private String name;
  private QualifiedName table;
  private String alias;

  /** The column named (its name). */
  public ColumnDefBuilder column(Column column) {
    this.name = column.getName();
    return this;
  }

  public ColumnDefBuilder table(QualifiedName table) {
    this.table = table;
    return this;
  }

  public ColumnDefBuilder alias(String alias) {
    this.alias = alias;
    return this;
  }

  public ColumnDef build() {
    return new ColumnDef(table, name, alias);
  }
}
