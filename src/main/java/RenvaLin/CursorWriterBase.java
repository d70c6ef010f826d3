package RenvaLin;

/**
 * Writes the rows of result cursors (EvalRow) as items of the script engine: each row becomes an
 * item (its columns by name) output through the render context (to the page renderer of its
 * output format). write gives a cursor to onCursor, which subclasses implement.
 */
public abstract class CursorWriterBase {
  protected RenderContext context;
  protected int rowCount;

  public void setContext(RenderContext context) {
    this.context = context;
  }

  /** The number of rows written. */
  public int getRowCount() {
    return rowCount;
  }

  public void write(EvalRow cursor) throws Exception {
    onCursor(cursor);
  }

  protected abstract void onCursor(EvalRow cursor) throws Exception;

  /** Writes each row of the cursor as an item, then closes it. */
  protected void writeCursor(EvalRow cursor) throws Exception {
    try {
      ColumnInfo[] columns = cursor.getColumns();
      while (cursor.next()) {
        EntityContext item = new EntityContext("row");
        for (int i = 0; i < columns.length; i++) {
          Object v = cursor.getValue(i);
          item.set(columns[i].getName(), v == null ? null : v.toString());
        }
        context.output(item);
        rowCount++;
      }
    } finally {
      cursor.close();
    }
  }
}
