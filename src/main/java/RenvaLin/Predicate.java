package RenvaLin;

/**
 * A part of a condition evaluated against the objects of a statement (an AttributeContainer: its
 * columns and functions): its value for a row, the type of that value, and whether it is the same
 * for every row.
 */
abstract class Predicate {
  public abstract Object evaluate(AttributeContainer context, EvalRow row) throws Exception;

  /** The type of the value, null when not known. */
  public TypeInfo getChild(AttributeContainer context) throws Exception {
    return null;
  }

  /** The type of the value. */
  public TypeInfo resolveType(AttributeContainer context) throws Exception {
    TypeInfo t = getChild(context);
    return t == null ? TypeInfo.UNKNOWN : t;
  }

  public boolean isConstant() throws Exception {
    return false;
  }

  /** Whether the predicate can be evaluated. */
  public boolean isValid() {
    return true;
  }
}
