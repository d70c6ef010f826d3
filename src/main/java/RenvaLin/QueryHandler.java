package RenvaLin;

/**
 * Base class for query handlers.
 */
abstract class QueryHandler {

  /**
   * Indicates whether the query handler can be cached.
   */
  public abstract boolean isCacheable();

  public abstract boolean acceptsParams(ColumnInfo[] cols);

  public abstract QueryHandler forSettings(ConnectionBase settings, ResultSource source, QualifiedName name, Options options);

  public abstract Object execute(String command, TransactionState state) throws Exception;

  /** Whether this kind of handler is the one in use (ActiveRegistry). */
  public abstract boolean isActive();

  /** Drops the handler's table. */
  public abstract void drop() throws Exception;

  /** The row of the handler's table for the query run from source into target, or null. */
  public abstract StatusRow query(Formula s, String source, String target) throws Exception;

  /** A field of a row the handler gave (by name: those of its table and those it makes of them). */
  public abstract Object getField(String name, StatusRow row) throws Exception;

  /**
   * Lifecycle hooks do nothing by default; subclasses override them as needed.
   */
  public void open() throws Exception {
  }

  public void close() throws Exception {
  }

  /**
   * By default no transaction state is kept and null is returned.
   */
  public TransactionState begin(ConnectionScope source, String transactionId, String command) throws Exception {
    return null;
  }

  public void commit(TransactionState transactionId) throws Exception {
  }

  public void rollback(TransactionState transactionId) throws Exception {
  }

  /**
   * True when both lists have the same length and every name in b is a column of a; order is
   * ignored, and a repeated name in b still matches.
   */
  protected static boolean sameParams(ColumnInfo[] a, ColumnInfo[] b) {
    if (a.length != b.length) {
      return false;
    }
    TableInfo2 params = new TableInfo2(a);
    for (int i = 0; i < a.length; i++) {
      if (!params.hasColumn(b[i].getName())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Joins names with a comma and a space; an empty array gives an empty string.
   */
  protected static String paramNames(ColumnInfo[] cols) {
    StringBuilder result = new StringBuilder();
    for (ColumnInfo col : cols) {
      if (result.length() > 0) {
        result.append(", ");
      }
      result.append(col.getName());
    }
    return result.toString();
  }

  /**
   * Returns the values of the only row, or null when there is none; a second row throws.
   */
  protected static Object[] fetchSingleRow(ResultSource source, String query, FieldSpec options) throws Exception {
    Object[] result = null;
    Row cursor = null;
    EvalRow batch = null;
    try {
      cursor = source.prepare(new Selector(ArgumentList.parse(query), 1));
      batch = source.execute(cursor, options, 0);
      if (batch.next()) {
        result = new Object[batch.getColumnCount()];
        for (int i = 0; i < result.length; i++) {
          result[i] = batch.getValue(i);
        }
        if (batch.next()) {
          throw new Exception("More than one record retrieved from Server.");
        }
      }
    } finally {
      // Close failures are ignored so that they neither hide an earlier exception nor keep the
      // cursor from closing.
      if (batch != null)
        try {
          batch.close();
        } catch (Exception bex) {
        }
      if (cursor != null)
        try {
          cursor.close();
        } catch (Exception bex) {
        }
    }
    return result;
  }
}
