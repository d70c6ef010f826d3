package RenvaLin;

/**
 * A value node of a computed column: a constant (a statement value), owned by a query node, with a
 * hint (null when none). Bound to the context it is evaluated in before it is evaluated.
 */
class ValueNode implements NodeExpression {
  private final FormulaValue2 value;
  private final QueryNode owner;
  private final Object hint;
  private EvaluationContext context;

  public ValueNode(FormulaValue2 value, QueryNode owner, Object hint) {
    this.value = value;
    this.owner = owner;
    this.hint = hint;
  }

  /** A copy of the node, bound to nothing. */
  protected ValueNode(ValueNode source) throws Exception {
    this(source.value, source.owner, source.hint);
  }

  public QueryNode getOwner() {
    return owner;
  }

  public Object getHint() {
    return hint;
  }

  public void bind(EvaluationContext context) throws Exception {
    this.context = context;
  }

  /** The value, of the type of its kind. */
  @Override
  public Evaluator evaluate(CellRowList rows) throws Exception {
    Object v = TypedValueConverter.toValue(value.getValue());
    return new ConstantValue2(v, ScalarExpression.typeOfValue(v).type, context == null ? null : context.getOptions());
  }

  protected Evaluable copy() throws Exception {
    return new ValueNode(this);
  }
}
