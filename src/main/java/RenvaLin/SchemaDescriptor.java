package RenvaLin;

/**
 * What a CACHE statement knows of the rows it caches (CursorBuilder): the items of its select list,
 * the items of the query that ran on the source instead (the functions the cache computes replaced
 * by the columns they read), the source's descriptions of the columns read (samples: types and
 * keys) and the columns of the rows the source gave, one for each item of the query that ran.
 */
class SchemaDescriptor {
  private final ColumnList<Column> columns;
  private final ColumnList<Column> queryColumns;
  private final ColumnInfo[] samples;
  private final ColumnInfo[] resultColumns;

  public SchemaDescriptor(ColumnList<Column> columns, ColumnList<Column> queryColumns, ColumnInfo[] samples,
      ColumnInfo[] resultColumns) {
    this.columns = columns;
    this.queryColumns = queryColumns;
    this.samples = samples == null ? new ColumnInfo[0] : samples;
    this.resultColumns = resultColumns;
  }

  /** The items of the statement's select list. */
  public ColumnList<Column> getColumns() {
    return columns;
  }

  /** The columns of the rows the source gave. */
  public ColumnInfo[] getResultColumns() {
    return resultColumns;
  }

  /**
   * The index among the rows' columns of the item of the query that ran on the source: the item
   * itself (an item of the select list, or a column a computed function reads), else the first
   * of the same name; -1 when there is none.
   */
  public int indexOf(Column column) {
    for (int i = 0; i < queryColumns.size(); i++) {
      if (queryColumns.get(i) == column) {
        return i;
      }
    }
    for (int i = 0; i < queryColumns.size(); i++) {
      Column q = queryColumns.get(i);
      if (q.getName().equalsIgnoreCase(column.getName()) && (column.getTable() == null || q.getTable() == null
          || column.getTable().getTable().equalsIgnoreCase(q.getTable().getTable()))) {
        return i;
      }
    }
    return -1;
  }

  /** The source's description of the column of the name, or null. */
  public ColumnInfo getSample(String name) {
    for (ColumnInfo c : samples) {
      if (c.getName().equalsIgnoreCase(name)) {
        return c;
      }
    }
    return null;
  }
}
