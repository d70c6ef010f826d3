package RenvaLin;

/**
 * Resolves the SQL type of an expression of a statement in the context of a statement's objects
 * (an AttributeContainer: its columns and functions). (TypeResolver maps type names and sizes.)
 */
class TypeResolver2 {
  private Expression2 expression;

  /** The resolver of the expression. */
  public TypeResolver2 forExpression(Expression2 expression) {
    this.expression = expression;
    return this;
  }

  public TypeInfo resolve(AttributeContainer context) throws Exception {
    Expression e = new ExpressionBuilder(new java.util.ArrayList<AccumulatedValue>()).build(expression);
    return e.resolveType(new ContainerEvalContext(context));
  }

  /** The evaluation context of an AttributeContainer. */
  static final class ContainerEvalContext extends EvalContext {
    private final AttributeContainer container;

    ContainerEvalContext(AttributeContainer container) {
      this.container = container;
    }

    @Override
    public FunctionDefinition compile(FunctionCall call) throws Exception {
      return container.getFunction(call);
    }

    @Override
    public ConnectionBase getDatabase() {
      return container.getConnection();
    }

    @Override
    public ColumnInfo resolveColumn(Column column) throws Exception {
      return container.getColumnInfo(column);
    }
  }
}
