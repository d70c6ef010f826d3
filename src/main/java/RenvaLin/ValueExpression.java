package RenvaLin;

/**
 * A value of a statement as the engine evaluates it: a literal, or a parameter (? or @name) whose
 * bound value it gives.
 */
class ValueExpression extends ScalarExpression {
  private final FormulaValue2 value;

  public ValueExpression(FormulaValue2 value) {
    super(value);
    this.value = value;
  }

  @Override
  public Object evaluate(EvalContext context, EvalRow row) throws Exception {
    try {
      return TypedValueConverter.toValue(value.getValue());
    } catch (IllegalStateException e) {
      throw new ProviderException("Formula", e.getMessage());
    }
  }

  @Override
  public TypeInfo resolveType(EvalContext context) throws Exception {
    if (!value.isConstant()) {
      return typeOfValue(null);
    }
    TypedValue v = value.getValue();
    if (v.getType() == ValueType.DATETIME) {
      return typeOf(java.sql.Types.TIMESTAMP);
    }
    return typeOfValue(TypedValueConverter.toValue(v));
  }

  @Override
  public boolean isConstant() {
    return value.isConstant();
  }

  @Override
  public int getDataType() {
    try {
      return resolveType(null).type;
    } catch (Exception e) {
      return java.sql.Types.OTHER;
    }
  }
}
