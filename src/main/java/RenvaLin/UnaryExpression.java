package RenvaLin;

import java.sql.Types;

/**
 * An operator on one operand as the engine evaluates it (NOT): the operand's value is handed to
 * evaluateValue as a value of its type, in the context of the statement, and the result is the
 * operator's value.
 */
abstract class UnaryExpression extends ScalarExpression {
  private final String operator;
  private final QueryExpression operand;
  private DataSourceBase dataSource;

  protected UnaryExpression(String operator, QueryExpression operand) {
    super(null);
    this.operator = operator;
    this.operand = operand;
    setDataType(Types.BOOLEAN);
  }

  public String getOperator() {
    return operator;
  }

  public QueryExpression getOperand() {
    return operand;
  }

  /** The data source of the query the expression belongs to, or null. */
  public DataSourceBase getDataSource() {
    return dataSource;
  }

  public void setDataSource(DataSourceBase dataSource) {
    this.dataSource = dataSource;
  }

  /** The operator's value for the operand's value. */
  protected abstract Evaluator evaluateOperand(Evaluator lhs);

  /** The value of the expression for the operand's value: the operator's value by default. */
  protected Evaluator evaluateValue(Evaluator lhs) {
    return evaluateOperand(lhs);
  }

  @Override
  public Object evaluate(EvalContext context, EvalRow row) throws Exception {
    if (getContext() == null) {
      setContext(context(context));
    }
    Expression e = (Expression) operand;
    Object v = e.evaluate(context, row);
    return evaluateValue(new ConstantValue2(v, operand.getDataType(), null)).getValue();
  }

  @Override
  public TypeInfo resolveType(EvalContext context) throws Exception {
    return typeOf(getDataType());
  }

  @Override
  public boolean opsAllowPushdown() {
    return operand != null && operand.opsAllowPushdown();
  }

  @Override
  public boolean allowNull() {
    return operand == null || operand.allowNull();
  }

  @Override
  public boolean isConstant() throws Exception {
    return operand instanceof Expression && ((Expression) operand).isConstant();
  }

  @Override
  public String toString() {
    return operator + " " + operand;
  }
}
