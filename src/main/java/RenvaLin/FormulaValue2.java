package RenvaLin;

/**
 * A value in a SQL statement: a literal, or a parameter (@name or ?) whose
 * value is bound later. (FormulaValue is the value of the spreadsheet formula
 * engine.) Its text is the SQL that gives it: a literal as written in SQL
 * ('text' with '' for a quote, numbers, NULL, TRUE/FALSE), a parameter by its
 * name, or by its bound value once bound.
 */
public class FormulaValue2 extends Expression2 {
  private final String name;
  private final int index;
  private TypedValue value;

  /** A literal. */
  public FormulaValue2(TypedValue value) {
    this((String) null, value);
  }

  /** A literal of the given type. */
  public FormulaValue2(ValueType type, Object value) {
    this((String) null, 0, new TypedValue(type, value));
  }

  /** A parameter of the given name, with its value when it is bound (else null). */
  public FormulaValue2(String name, TypedValue value) {
    this(name, 0, value);
  }

  /**
   * A parameter: @name, or ? with its position among the ? of the statement
   * (1 for the first).
   */
  public FormulaValue2(String name, int index, TypedValue value) {
    this.name = name;
    this.index = index;
    this.value = value;
  }

  public boolean isParameter() {
    return name != null;
  }

  /** The parameter name (@name, or ? for a positional one), or null for a literal. */
  public String getName() {
    return name;
  }

  /** The position of a ? parameter among the ? of the statement (1 for the first); 0 otherwise. */
  public int getIndex() {
    return index;
  }

  /** Gives a parameter its value. */
  public void bind(TypedValue value) {
    this.value = value;
  }

  @Override
  public boolean isConstant() {
    return value != null;
  }

  @Override
  public TypedValue getValue() {
    if (value == null) {
      throw new IllegalStateException(Messages.format("Parameter {0} was not found in the parameter collection.", name));
    }
    return value;
  }

  @Override
  public String toString() {
    if (value == null) {
      return name != null ? name : "NULL";
    }
    return toSql(value);
  }

  /** A value as a SQL literal. */
  public static String toSql(TypedValue value) {
    Object v = value == null ? null : value.getValue();
    if (v == null || value.getType() == ValueType.NULL) {
      return "NULL";
    }
    if (v instanceof Boolean) {
      return ((Boolean) v).booleanValue() ? "TRUE" : "FALSE";
    }
    if (v instanceof java.math.BigDecimal) {
      return ((java.math.BigDecimal) v).toPlainString();
    }
    if (v instanceof Number && value.getType() != ValueType.STRING) {
      return v.toString();
    }
    return "'" + StringUtil.replace(String.valueOf(v), "'", "''") + "'";
  }
  /** The value as SQL of the dialect: an unbound parameter as the dialect's marker. */
  public String toSql(SqlDialect dialect) {
    return isParameter() && value == null ? dialect.getParameterMarker() : toString();
  }
}
