package RenvaLin;

/** A condition of a filter given by a function call (CONTAINS(a, 'x')). */
class FunctionFilter extends PredicateFilter {
  public FunctionFilter(FunctionCall call) {
    super(call);
  }
}
