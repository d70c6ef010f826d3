package RenvaLin;

/**
 * The values the engine keeps in its own tables (RowStore): a value with its SQL type, and the
 * type a value without one (a NULL) goes by.
 */
final class SqlValues {
  private SqlValues() {
  }

  /** The value as a value of the SQL type. */
  public static TypedValue create(Object value, int sqlType) {
    return new TypedValue(sqlType, value, null, null);
  }

  /**
   * The SQL type of a value without a type on the connection: a NULL written to a cell (kind 1)
   * is text, as the sheets hold it; other NULLs have the type NULL.
   */
  public static int getDefaultType(ConnectionBase connection, int kind) {
    return kind == 1 ? java.sql.Types.VARCHAR : java.sql.Types.NULL;
  }
}
