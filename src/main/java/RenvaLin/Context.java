package RenvaLin;

/**
 * What the engine's row lists and table functions work in: the connection, the comparer and
 * converter of the statement's evaluation context, the format values are shown in and the row of
 * the query a table function is applied to (CROSS APPLY).
 */
public class Context {
  private final EvalContext evaluation;
  private FieldSpec inputRow;

  public Context(EvalContext evaluation) {
    this.evaluation = evaluation;
  }

  public EvalContext getEvaluationContext() {
    return evaluation;
  }

  /** The connection the statement runs on. */
  public ConnectionBase getConnection() {
    return evaluation == null ? null : evaluation.getDatabase();
  }

  /** The format values are shown in: null for the built-in formats. */
  public Object getFormat() {
    return null;
  }

  /** Formats values as text (dates without the time part when dateOnly is set). */
  public ValueFormatter getFormatter(boolean dateOnly) {
    return new ValueFormatter(dateOnly);
  }

  /** The values of the row a table function is applied to. */
  public FieldSpec getInputRow() {
    return inputRow;
  }

  public void setInputRow(FieldSpec inputRow) {
    this.inputRow = inputRow;
  }

  /** How two values sort: NULL before all others, NULLs equal, others as the comparer of the statement orders them. */
  public int compare(Evaluator a, Evaluator b) {
    boolean an = a == null || a.isNull();
    boolean bn = b == null || b.isNull();
    if (an || bn) {
      return an == bn ? 0 : (an ? -1 : 1);
    }
    ValueComparer comparer = evaluation == null ? new ValueComparer(null) : evaluation.getComparer();
    return comparer.compare(a.getValue(), b.getValue());
  }
}
