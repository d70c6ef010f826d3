package RenvaLin;

/**
 * A statement that reads or writes the rows of a table (SELECT, INSERT, UPDATE,
 * DELETE) or defines one (CREATE TABLE, DROP TABLE). Its text is the statement
 * as SQL.
 */
public abstract class StatementNode extends AbstractBlockState {
  private ColumnList<BlockRecord> records = new ColumnList<BlockRecord>();

  protected StatementNode(NodeContext context) {
    super(context);
  }

  public abstract StatementType getType();

  @Override
  public ColumnList<BlockRecord> getRecords() {
    return records;
  }

  @Override
  public void setRecords(ColumnList<BlockRecord> recs) {
    records = recs == null ? new ColumnList<BlockRecord>() : recs;
  }

  /** A deep copy of a list of columns, expressions or ORDER BY items. */
  @SuppressWarnings("unchecked")
  protected static <T> ColumnList<T> copyList(ColumnList<T> list) {
    if (list == null) {
      return null;
    }
    ColumnList<T> copy = new ColumnList<T>();
    for (T item : list) {
      if (item instanceof ExpressionPart) {
        item = (T) ((ExpressionPart) item).clone();
      } else if (item instanceof ColumnAssignment) {
        item = (T) ((ColumnAssignment) item).clone();
      } else if (item instanceof OrderItem) {
        item = (T) ((OrderItem) item).clone();
      }
      copy.add(item);
    }
    return copy;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void copyFrom(Node source) {
    super.copyFrom(source);
    columns = copyList(((StatementNode) source).columns);
    orderBy = copyList(((StatementNode) source).orderBy);
    records = new ColumnList<BlockRecord>(((StatementNode) source).records);
  }

  /** The items as SQL, separated by commas. */
  protected static String join(java.util.List<?> items) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < items.size(); i++) {
      sb.append(i == 0 ? "" : ", ").append(items.get(i));
    }
    return sb.toString();
  }
}
