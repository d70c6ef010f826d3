package RenvaLin;

/**
 * SQL COALESCE(value, ...): the first argument that is not NULL, or NULL.
 */
public class CoalesceFunction extends BaseSqlFunction {
  public CoalesceFunction() {
    super("COALESCE", -99, 1, -1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    for (int i = 0; i < args.length; i++) {
      if (!isNull(args[i])) {
        return args[i];
      }
    }
    return null;
  }
}
