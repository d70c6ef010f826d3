package RenvaLin;

/**
 * A value in a SQL statement: a literal, or a parameter (@name or ?) whose
 * value is bound later. (FormulaValue is the value of the spreadsheet formula
 * engine.)
 */
public class FormulaValue2 extends Expression2 {
  private final String name;
  private final TypedValue value;

  /** A literal. */
  public FormulaValue2(TypedValue value) {
    this(null, value);
  }

  /** A parameter of the given name, with its value when it is bound (else null). */
  public FormulaValue2(String name, TypedValue value) {
    this.name = name;
    this.value = value;
  }

  public boolean isParameter() {
    return name != null;
  }

  /** The parameter name, or null for a literal. */
  public String getName() {
    return name;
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
    return name != null ? name : String.valueOf(value == null ? null : value.getValue());
  }
}
