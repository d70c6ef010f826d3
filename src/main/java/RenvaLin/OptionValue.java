package RenvaLin;

import java.sql.Types;

/**
 * An argument of a function as an option: its value (constant when the argument is a value of the
 * statement, not a column) and its type.
 */
class OptionValue implements ToggleOptions {
  private final Object value;
  private final int type;
  private final boolean constant;
  private final ColumnInfo header;

  public OptionValue(Object value, int type, boolean constant, ColumnInfo header) {
    this.value = value;
    this.type = type;
    this.constant = constant;
    this.header = header;
  }

  /** The option an argument of a call gives: a value of the statement is constant, anything else is not. */
  public static OptionValue of(Expression2 argument) {
    if (argument instanceof FormulaValue2 && argument.isConstant()) {
      Object v = TypedValueConverter.toValue(argument.getValue());
      return new OptionValue(v, ScalarExpression.typeOfValue(v).type, true, null);
    }
    return new OptionValue(argument == null ? null : argument.toString(), Types.VARCHAR, false, null);
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public boolean isNull() {
    return value == null;
  }

  @Override
  public int compare(Evaluator other, Context context) {
    return context.compare(this, other);
  }

  @Override
  public boolean isConstant() {
    return constant;
  }

  @Override
  public ColumnInfo getHeader(int row, int column) {
    return header;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean usesHeaderRow() {
    return header != null;
  }

  @Override
  public boolean usesStrictMode() {
    return false;
  }
}
