package RenvaLin;

/**
 * A row of a status table (ReplicationStatusTable): its values in the order of the table's columns,
 * the handler that read it and the query it was read for (its key).
 */
class StatusRow {
  private final ColumnInfo[] columns;
  public final Object[] values;
  private QueryHandler owner;
  private Formula statement;

  public StatusRow(ColumnInfo[] columns, Object[] values) {
    this.columns = columns;
    this.values = values;
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }

  public void setOwner(QueryHandler owner) {
    this.owner = owner;
  }

  public QueryHandler getOwner() {
    return owner;
  }

  public void setStatement(Formula statement) {
    this.statement = statement;
  }

  /** The query the row was read for. */
  public Formula getKey() {
    return statement;
  }

  /** A field of the row by name, as its handler gives it (Status, Info, AffectedRows, Query ...). */
  public Object get(String name) throws Exception {
    return owner.getField(name, this);
  }
}
