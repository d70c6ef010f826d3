package RenvaLin;

import java.sql.Types;

/**
 * The argument of an aggregate call as the engine evaluates it after grouping: for each row of a
 * group its argument is added to the group's accumulator in the slot, and on the group it gives the
 * accumulated value, which the aggregate function then returns (SUM(qty) is the SUM function of the
 * sum of qty in the group).
 */
class AccumulatedValue extends ScalarExpression {
  private final FunctionCall call;
  private final AggregateFunction function;
  private final Expression argument;
  private final Expression separator;
  private final int slot;

  /**
   * @param argument the argument evaluated on each row, null for COUNT(*)
   * @param separator the separator of GROUP_CONCAT and STRING_AGG, or null
   */
  public AccumulatedValue(FunctionCall call, AggregateFunction function, Expression argument, Expression separator, int slot) {
    super(call);
    this.call = call;
    this.function = function;
    this.argument = argument;
    this.separator = separator;
    this.slot = slot;
  }

  public int getSlot() {
    return slot;
  }

  public FunctionCall getCall() {
    return call;
  }

  /** A new accumulator for a group. */
  public AggregateFunction.Accumulator createAccumulator(EvalContext context) throws Exception {
    String sep = separator == null ? null : new Converter().asString(separator.evaluate(context, null), ",");
    return function.createAccumulator(call.isDistinct(), sep, context.getComparer());
  }

  /** Adds the row of a group to the group's accumulator. */
  public void accumulate(EvalContext context, EvalRow row, AggregateFunction.Accumulator accumulator) throws Exception {
    if (argument == null) {
      accumulator.addRow();
    } else {
      accumulator.add(argument.evaluate(context, row));
    }
  }

  @Override
  public Object evaluate(EvalContext context, EvalRow row) throws Exception {
    if (!(row instanceof GroupRow)) {
      throw Messages.create("Formula", "The aggregate {0} is not allowed here.", new Object[] { call.getName() });
    }
    return ((GroupRow) row).getAggregate(slot);
  }

  @Override
  public TypeInfo resolveType(EvalContext context) throws Exception {
    int argType = argument == null ? Types.INTEGER : argument.resolveType(context).type;
    int type = AggregateFunction.resultType(function.getName(), argType);
    if (type == argType && argument != null) {
      return argument.resolveType(context);
    }
    return typeOf(type);
  }
}
