package RenvaLin;

/**
 * The context the computed columns of a query are bound in: the statement's evaluation context and
 * the options values are shown with (null for the built-in formats).
 */
class EvaluationContext extends Context {
  private final Object options;

  public EvaluationContext(EvalContext evaluation, Object options) {
    super(evaluation);
    this.options = options;
  }

  public Object getOptions() {
    return options;
  }
}
