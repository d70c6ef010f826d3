package RenvaLin;

/**
 * The visit of a table a statement names outside FROM, as schema and table (the t of t.* in a
 * select list): a visitor enters that table's columns.
 */
class EnterEvent {
  private final String schema;
  private final String table;

  public EnterEvent(String schema, String table) {
    this.schema = schema;
    this.table = table;
  }

  public String getSchema() {
    return schema;
  }

  public String getTable() {
    return table;
  }
}
