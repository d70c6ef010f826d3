package RenvaLin;

/**
 * SQL NULLIF(value, other): NULL when the two values are equal, else the first.
 */
public class NullIfFunction extends BaseSqlFunction {
  public NullIfFunction() {
    super("NULLIF", -99, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]) || isNull(args[1])) {
      return args[0];
    }
    ValueComparer comparer = ctx == null ? new ValueComparer(converter) : ctx.getComparer();
    return comparer.compare(args[0], args[1], CompareOperator.EQUAL) ? null : args[0];
  }
}
