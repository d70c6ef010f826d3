package RenvaLin;

/**
 * A literal value of a statement made in code: its kind (or the java.sql.Types code it is given by)
 * and its value, in the format given (null for the built-in ones).
 */
class Literal extends TypedValue {
  private final Object format;

  public Literal(ValueType type, Object value) {
    super(type, value);
    this.format = null;
  }

  public Literal(int sqlType, Object value, Object format) {
    super(kindOf(sqlType, value), value);
    this.format = format;
  }

  public Object getFormat() {
    return format;
  }

  /** The kind of value of a java.sql.Types code (NULL for a null value). */
  static ValueType kindOf(int sqlType, Object value) {
    if (value == null) {
      return ValueType.NULL;
    }
    if (ScalarExpression.isNumeric(sqlType)) {
      return ValueType.NUMBER;
    }
    if (ScalarExpression.isDate(sqlType)) {
      return ValueType.DATETIME;
    }
    if (sqlType == java.sql.Types.BOOLEAN || sqlType == java.sql.Types.BIT) {
      return ValueType.BOOLEAN;
    }
    if (sqlType == java.sql.Types.BINARY || sqlType == java.sql.Types.VARBINARY || sqlType == java.sql.Types.LONGVARBINARY) {
      return ValueType.BINARY;
    }
    return ValueType.STRING;
  }
}
