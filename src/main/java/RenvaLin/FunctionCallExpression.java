package RenvaLin;

import java.util.List;

/**
 * A function call of a statement as it is evaluated: the arguments are evaluated for the row and
 * passed to the function definition the context compiles for the call.
 */
class FunctionCallExpression extends Expression {
  /** The call as the statement has it. */
  protected final FunctionCall context;

  private final String name;
  private final List<Expression> args;
  private FunctionDefinition function;
  private TypeInfo type;

  public FunctionCallExpression(FunctionCall context, String name, List<Expression> args) {
    this.context = context;
    this.name = name;
    this.args = args;
  }

  public String getName() {
    return name;
  }

  public int getArgumentCount() {
    return args == null ? 0 : args.size();
  }

  public Expression getArgument(int index) {
    return args.get(index);
  }

  /** The definition the context compiles for the call, compiled once. */
  protected FunctionDefinition getFunction(EvalContext ctx) throws Exception {
    if (function == null) {
      function = ctx.compile(context);
      if (function == null) {
        throw Messages.create("Formula", "Unknown function {0}.", new Object[] { name });
      }
    }
    return function;
  }

  @Override
  public Object evaluate(EvalContext ctx, EvalRow row) throws Exception {
    Object[] values = new Object[getArgumentCount()];
    for (int i = 0; i < values.length; i++) {
      values[i] = getArgument(i).evaluate(ctx, row);
    }
    return getFunction(ctx).evaluate(ctx, values);
  }

  /** The type of the function's result; a function whose type follows its argument has the operand's type. */
  @Override
  public TypeInfo resolveType(EvalContext ctx) throws Exception {
    if (type == null) {
      FunctionDefinition f = getFunction(ctx);
      int code = f instanceof BaseSqlFunction ? ((BaseSqlFunction) f).getDataType() : -99;
      type = code == -99 ? resolveOperand(ctx) : new TypeInfo(code, 0, 0, 0);
    }
    return type;
  }

  /** The type of the first argument. */
  public TypeInfo resolveOperand(EvalContext ctx) throws Exception {
    return getArgumentCount() > 0 ? getArgument(0).resolveType(ctx) : TypeInfo.UNKNOWN;
  }

  @Override
  public boolean isConstant() throws Exception {
    if (function != null && function.isVolatile()) {
      return false;
    }
    for (int i = 0; i < getArgumentCount(); i++) {
      if (!getArgument(i).isConstant()) {
        return false;
      }
    }
    return true;
  }
}
