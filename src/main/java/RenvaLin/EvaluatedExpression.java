package RenvaLin;

/**
 * An expression the engine works out from rows before the statement that holds it runs (the
 * values of a subquery's column): a copy of it can be worked out again.
 */
abstract class EvaluatedExpression {
  public abstract EvaluatedExpression copy() throws Exception;

  /** The expression worked out over the rows: its result. */
  public abstract Evaluator evaluate(EvalRow rows) throws Exception;
}
