package RenvaLin;

/**
 * The kinds of column a reader reads values as: the primary kind a connection reads columns as when
 * their values decide nothing, and the secondary kind it falls back to.
 */
enum ColumnType {
  UNKNOWN,
  TEXT,
  NUMBER,
  DATETIME,
  BOOLEAN;

  /** The kind of the SQL type. */
  public static ColumnType of(int sqlType) {
    if (ScalarExpression.isNumeric(sqlType)) {
      return NUMBER;
    }
    if (ScalarExpression.isDate(sqlType)) {
      return DATETIME;
    }
    if (sqlType == java.sql.Types.BOOLEAN || sqlType == java.sql.Types.BIT) {
      return BOOLEAN;
    }
    return ScalarExpression.isText(sqlType) ? TEXT : UNKNOWN;
  }
}
